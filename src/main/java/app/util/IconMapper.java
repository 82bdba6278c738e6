/*
 * Turns string keys into drawable resource IDs through four independent static lookups: subject
 * IDs, category IDs, material-type display names and bank codes. Each method sets a local to a
 * fallback icon. A String switch then overwrites it when a case label equals the key exactly, and
 * the method returns the int for use wherever an R.drawable reference is expected. The methods
 * share no state, so they can be called in any order. Key spaces overlap without meaning the same
 * thing: "1078" gives km_project as a subject but intermediate as a category.
 */
package app.util;

import cn.talnono.R;

/**
 * Only static methods are declared here and none reads instance fields, so callers use the class
 * name without creating an instance.
 */
public class IconMapper {
    /**
     * 根据科目 ID 映射 科目小图标
     *
     * @param subjectId 科目ID
     * @return icon
     */
    public static int getSubjectIcon(String subjectId) {
        // Fallback for subject IDs with no case below; for example getSubjectIcon("9999") hits the
        // empty default and returns accounting.
        int Icon = R.drawable.accounting;
        // A String switch calls hashCode and equals on the key, so a null subjectId throws
        // NullPointerException. Matching is exact: " 1654" or "01654" will not reach the "1654"
        // case.
        switch (subjectId) {
            // 数学
            case "1654":
            // Stacked labels fall through to one assignment, so "1654", "1695", "1686" and "1680"
            // all return mathematics; adding another ID to this group needs only one more label.
            case "1695":
            case "1686":
            case "1680":
                Icon = R.drawable.mathematics;
                break;
            // 逻辑
            case "1655":
            case "1696":
            case "1687":
            case "1681":
                // The logic group repeats the four-label pattern, and its break matters: without
                // it these keys would fall into the writing assignment and return writing.
                Icon = R.drawable.logic;
                break;
            // 写作
            case "1657":
            case "1694":
            case "1689":
            case "1684":
                Icon = R.drawable.writing;
                break;
            // 英语
            case "1656":
            case "1697":
            case "1688":
            case "1683":
                Icon = R.drawable.english;
                break;
            //CFA
            case "1660":
                // Unlike the groups above, each CFA ID gets its own icon: "1660", "1671" and
                // "1672" return cfa1, cfa2 and cfa3 respectively.
                Icon = R.drawable.cfa1;
                break;
            case "1671":
                Icon = R.drawable.cfa2;
                break;
            case "1672":
                Icon = R.drawable.cfa3;
                break;
            // From here on, many IDs map one-to-one to a single drawable, each closed by its own
            // break.
            case "1543":
                Icon = R.drawable.basic_laws_and_regulations_of_the_securities_market;
                break;
            case "1544":
                Icon = R.drawable.basic_knowledge_of_financial_market;
                break;
            case "1545":
                Icon = R.drawable.securities_analyst;
                break;
            case "1546":
                Icon = R.drawable.fund_laws_and_regulations;
                break;
            case "1547":
                Icon = R.drawable.basic_knowledge_of_securities_investment_fund;
                break;
            case "1548":
                Icon = R.drawable.bank_management;
                break;
            case "1549":
                Icon = R.drawable.banking_regulations_2;
                break;
            // Short IDs sit beside long ones and are distinct keys. "8" returns
            // banking_regulations_1 while "1549" returns banking_regulations_2, and "9" versus
            // "1550" split personal_finance the same way.
            case "8":
                Icon = R.drawable.banking_regulations_1;
                break;
            case "1550":
                Icon = R.drawable.personal_finance_2;
                break;
            case "9":
                Icon = R.drawable.personal_finance_1;
                break;
            case "1576":
                Icon = R.drawable.securities_investment_adviser;
                break;
            case "1577":
                Icon = R.drawable.personal_loans_2;
                break;
            // This "10" is unrelated to case "10" in getCategoryIcon, which returns primary; each
            // method keeps its own key space.
            case "10":
                Icon = R.drawable.personal_loans_1;
                break;
            case "1578":
                Icon = R.drawable.corporate_credit_2;
                break;
            case "11":
                Icon = R.drawable.corporate_credit_1;
                break;

            case "1584":
                Icon = R.drawable.private_equity;
                break;
            case "1585":
                Icon = R.drawable.risk_management_2;
                break;
            // Likewise subject "7" returns risk_management_1 here, while category "7" returns
            // bank.
            case "7":
                Icon = R.drawable.risk_management_1;
                break;
            case "1572":
                Icon = R.drawable.sponsor_representative;
                break;

            // bank_management_2 is a separate drawable from the bank_management returned for
            // "1548".
            case "1670":
                Icon = R.drawable.bank_management_2;
                break;

            /**
             * 期货章节
             */
            case "12":
                // Java rejects duplicate case labels in one switch at compile time, so each ID can
                // appear only once; moving an ID to another icon means deleting its existing
                // label.
                Icon = R.drawable.basic_knowledge_of_futures_market;
                break;
            case "49":
                Icon = R.drawable.futures_investment_analysis;
                break;
            case "13":
                Icon = R.drawable.futures_laws_and_regulations;
                break;
            case "1391":
                Icon = R.drawable.foundation_knowledge;
                break;
            case "1476":
                Icon = R.drawable.tax_law;
                break;
            case "17":
                Icon = R.drawable.basis_of_economic_law;
                break;
            case "1479":
                Icon = R.drawable.financial_cost_management;
                break;
            case "16":
                Icon = R.drawable.primary_accounting_practice;
                break;
            case "1480":
                Icon = R.drawable.corporate_strategy_and_risk_management;
                break;
            case "1478":
                Icon = R.drawable.the_economic_law;
                break;
            case "1354":
                Icon = R.drawable.in_termediate_financial_management;
                break;
            case "1355":
                Icon = R.drawable.intermediate_economic_law;
                break;
            case "1356":
                Icon = R.drawable.intermediate_accounting_practice;
                break;
            // Two IDs share an icon by stacking labels: both "1482" and "1411" return
            // financial_expertise_and_practice.
            case "1482":
            case "1411":
                Icon = R.drawable.financial_expertise_and_practice;
                break;
            case "1477":
                Icon = R.drawable.the_audit;
                break;
            case "1485":
            case "1393":
                Icon = R.drawable.business_administration;
                break;
            case "1484":
            case "1392":
                Icon = R.drawable.human_resources;
                break;
            case "1011":
                Icon = R.drawable.construction_engineering_1;
                break;
            case "1020":
            case "1086":
                Icon = R.drawable.electrical_mechanical_engineering;
                break;
            case "1028":
            case "1319":
                Icon = R.drawable.water_conservancy_project_1;
                break;
            case "1055":
                Icon = R.drawable.the_port_channel;
                break;
            case "1060":
                Icon = R.drawable.construction_engineering_economy;
                break;
            case "1071":
                Icon = R.drawable.construction_project_management;
                break;

            case "1078":
            case "1221":
                Icon = R.drawable.km_project;
                break;
            // Order within a stacked group does not affect the result; "1225" and "1095" both
            // return municipal_engineering_2.
            case "1225":
            case "1095":
                Icon = R.drawable.municipal_engineering_2;
                break;
            case "1100":
                Icon = R.drawable.communication_and_broadcasting_engineering;
                break;

            // "1001" and "1297" reach construction_engineering through separate cases, so changing
            // the icon for one leaves the other unchanged.
            case "1001":
                Icon = R.drawable.construction_engineering;
                break;

            case "1415":
                Icon = R.drawable.the_civil_aviation_airport;
                break;
            case "1297":
                Icon = R.drawable.construction_engineering;
                break;
            case "1471":
            case "1089":
                Icon = R.drawable.mining_engineering;
                break;
            case "1324":
                Icon = R.drawable.railway_engineering;
                break;
            //消防工程师
            case "1579":
                Icon = R.drawable.fire_safety_technical_practice;
                break;
            case "1580":
                Icon = R.drawable.comprehensive_ability_of_fire_safety_technology;
                break;
            case "1581":
                Icon = R.drawable.fire_safety_case_analysis;
                break;
            // The empty default leaves the accounting fallback in place, so an unlisted non-null
            // ID returns it rather than failing.
            default:
                break;
        }
        return Icon;
    }

    /**
     * 根据分类 ID 映射 分类图标
     *
     * @param categoryId 分类ID
     * @return icon
     */
    public static int getCategoryIcon(String categoryId) {
        // Fallback for unmatched categories, e.g. getCategoryIcon("1") returns futures. The
        // exact-match rule and null behavior described for getSubjectIcon apply to categoryId too.
        int Icon = R.drawable.futures;
        switch (categoryId) {
            // 经济师
            case "1107":
                Icon = R.drawable.economic;
                break;
            // Keys are matched only within this method, so "1078", also a subject ID, returns
            // intermediate here and not km_project.
            case "1078":
                Icon = R.drawable.intermediate;
                break;
            case "1003":
                Icon = R.drawable.a_construction_of;
                break;
            case "1016":
                Icon = R.drawable.second_construction;
                break;
            case "10":
                Icon = R.drawable.primary;
                break;
            case "1162":
                Icon = R.drawable.note;
                break;
            case "1208":
                Icon = R.drawable.special;
                break;
            case "1183":
                Icon = R.drawable.voucher;
                break;
            case "1187":
                Icon = R.drawable.fund;
                break;
            case "1210":
                Icon = R.drawable.registered_fire;
                break;
            //MBA
            case "1228":
                Icon = R.drawable.cfa;
                break;
            case "1226":
                Icon = R.drawable.mba;
                break;
            case "1236":
                Icon = R.drawable.emba;
                break;
            case "1238":
                Icon = R.drawable.mpacc;
                break;
            case "1240":
                Icon = R.drawable.mpa;
                break;
            case "7":
                Icon = R.drawable.bank;
                break;
            default:
                break;
        }
        return Icon;
    }

    /**
     * 视频,讲义 名称匹配其类型 icon
     *
     * @param materialType 类型
     * @return 图标
     */
    public static int getMaterialTypeIcon(String materialType) {
        // This starting value is overwritten on every path because the default branch also
        // assigns. It is therefore the result only for the two study-material names below, not for
        // unlisted names.
        int Icon = R.drawable.the_teaching_material_study;
        // Keys are display names and must match character for character, including the ampersand
        // in the 画书&速记 label; a trailing space sends a name to default, and a null name throws at
        // the switch.
        switch (materialType) {
            case "教材研读":
            case "教材精讲":
                Icon = R.drawable.the_teaching_material_study;
                break;
            case "经典题解":
                Icon = R.drawable.classic_interpretation;
                break;
            // Two different names give secret_training_before through separate cases rather than a
            // shared fall-through; the result is identical either way.
            case "考前绝密预测":
                Icon = R.drawable.secret_training_before;
                break;
            case "考前密训":
                Icon = R.drawable.secret_training_before;
                break;
            case "模考押题":
                Icon = R.drawable.module_yati;
                break;
            case "强化提分":
                Icon = R.drawable.strengthening_mentioned_points;
                break;
            case "扫雷强化":
                Icon = R.drawable.mine_to_strengthen;
                break;
            case "试卷超级金讲":
                Icon = R.drawable.the_paper_is_super_gold;
                break;
            case "预习进阶":
                Icon = R.drawable.preview_the_advanced;
                break;
            case "真题回顾":
                Icon = R.drawable.bo_review;
                break;
            case "真题精讲":
                Icon = R.drawable.true_questions;
                break;
            case "终极点评":
                Icon = R.drawable.ultimate_review;
                break;
            case "终极模考":
                Icon = R.drawable.the_ultimate_model_test;
                break;
            case "重难点串讲":
                Icon = R.drawable.heavy_and_difficult;
                break;
            case "专题扫雷":
                Icon = R.drawable.special_mine;
                break;
            case "答题技巧":
                Icon = R.drawable.problem_solving_skills;
                break;
            case "高频考点串讲":
                Icon = R.drawable.high_frequency_test_point_series;
                break;
            case "画书&速记":
                Icon = R.drawable.picture_book_of_shorthand;
                break;
            // This label falls through into default, so it and every name not listed return
            // module_construe_positively.
            case "模块串讲":
            default:
                Icon = R.drawable.module_construe_positively;
                break;
        }
        return Icon;

    }

    /**
     * 根据银行代码映射 章节封面
     *
     * @param FlagCode 银行代码
     * @return icon
     */
    public static int getBankIcon(String FlagCode) {
        // The fallback equals the CMB icon, so an unknown code and "CMB" produce the same image.
        int Icon = R.drawable.play_china_merchants_bank;
        // Codes are matched case-sensitively. "cmb" misses the CMB case but still gets the same
        // icon through the fallback, while "boc" misses BOC and also returns the CMB icon.
        switch (FlagCode) {
            //招商银行
            case "CMB":
                Icon = R.drawable.play_china_merchants_bank;
                break;
            //农业银行
            case "ABC":
                Icon = R.drawable.play_agricultural_bank_of_china;
                break;
            //邮政
            case "PSBC":
                Icon = R.drawable.play_postal_bank;
                break;
            case "CNCB":
                Icon = R.drawable.play_china_citic_bank;
                break;
            //光大
            case "CEB":
                Icon = R.drawable.play_china_everbright_bank;
                break;
            //华夏
            case "HXB":
                Icon = R.drawable.play_hua_xia_bank;
                break;
            //中国民生
            case "CMBC":
                Icon = R.drawable.play_china_minsheng_banking_corp;
                break;
            //浦发银行
            case "SPDB":
                Icon = R.drawable.play_shanghai_pudong_development_bank;
                break;
            case "BOS":
                Icon = R.drawable.play_bank_of_shanghai;
                break;
            case "BCCB":
                Icon = R.drawable.play_bank_of_beijing;
                break;
            case "NBCB":
                Icon = R.drawable.play_bank_of_ningbo;
                break;
            case "BOJS":
                Icon = R.drawable.play_bank_of_jiangsu;
                break;
            case "BRCB":
                Icon = R.drawable.play_beijing_rural_commercial_bank;
                break;
            case "GRCB":
                Icon = R.drawable.play_guangzhou_rural_commercial_bank;
                break;
            case "PAB":
                Icon = R.drawable.play_ping_an_bank;
                break;
            case "BOC":
                Icon = R.drawable.play_bank_of_china;
                break;
            // Adding a bank means a new case plus its drawable; until then its code silently shows
            // the CMB image.
            default:
                break;

        }
        return Icon;
    }

}
