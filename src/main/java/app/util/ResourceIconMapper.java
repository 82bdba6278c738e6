/*
 * Maps a bank code or a course-category title to a mipmap icon resource id using string switches.
 * Each method has a default branch, so an unmatched non-null input still gets an icon; a null
 * argument throws NullPointerException, as switching on a null String does.
 */
package app.util;

import cn.talnono.R;

public class ResourceIconMapper {

    /**
     * 获取银行对应的图标资源
     *
     * @param typeString 银行编码
     * @return 图标
     */
    public static int getBankIcon(String typeString) {
        // Codes must match exactly, including case. Any other code, such as "abc" or an empty
        // string, returns the default icon.
        switch (typeString) {
            case "ABC": // 中国农业银行
                return R.mipmap.play_agricultural_bank_of_china;
            case "BOC": // 中国银行
                return R.mipmap.play_bank_of_china;
            case "BOS": // 上海银行
                return R.mipmap.play_bank_of_shanghai;
            case "CEB": // 中国光大银行
                return R.mipmap.play_china_everbright_bank;
            case "HXB": // 华夏银行
                return R.mipmap.play_hua_xia_bank;
            case "PAB": // 平安银行
                return R.mipmap.play_ping_an_bank;
            case "BCCB": // 北京银行
                return R.mipmap.play_bank_of_beijing;
            case "BOJS": // 江苏银行
                return R.mipmap.play_bank_of_jiangsu;
            case "BRCB": // 北京农村商业银行
                return R.mipmap.play_beijing_rural_commercial_bank;
            case "CMBC": // 中国民生银行
                return R.mipmap.play_china_minsheng_banking_corp;
            case "CNCB": // 中信银行
                return R.mipmap.play_china_citic_bank;
            case "GRCB": // 广州农村商业银行
                return R.mipmap.play_guangzhou_rural_commercial_bank;
            case "NBCB": //  宁波银行
                return R.mipmap.play_bank_of_ningbo;
            case "PSBC": // 中国邮政
                return R.mipmap.play_postal_bank;
            case "SPDB": // 浦发银行
                return R.mipmap.play_shanghai_pudong_development_bank;
            default:
                return R.mipmap.play_china_merchants_bank;
        }
    }

    public static int getCategoryIcon(String title) {
        // Titles are matched as exact Chinese strings, so extra spaces or variant wording fall to
        // the default.
        switch (title) {
            case "经典题解":
                return R.mipmap.classic_interpretation;
            case "重难点串讲":
                return R.mipmap.heavy_and_difficult;
            case "终极模考":
                return R.mipmap.the_ultimate_model_test;
            case "终极点评":
                return R.mipmap.ultimate_review;
            case "教材研读":
            case "教材精讲":
                // Two titles fall through to one shared icon here.
                return R.mipmap.the_teaching_material_study;
            case "模考押题":
                return R.mipmap.module_yati;
            case "真题精讲":
                return R.mipmap.true_questions;
            case "答题技巧":
                return R.mipmap.problem_solving_skills;
            case "真题回顾":
                return R.mipmap.bo_review;
            case "画书&速记":
                return R.mipmap.picture_book_of_shorthand;
            case "强化提分":
                return R.mipmap.strengthening_mentioned_points;
            case "专题扫雷":
                return R.mipmap.special_mine;
            case "模块串讲":
                return R.mipmap.module_construe_positively;
            case "考前密训":
                return R.mipmap.secret_training_before;
            case "预习进阶":
                return R.mipmap.preview_the_advanced;
            case "考前绝密预测":
                // This title reuses the same icon as "考前密训".
                return R.mipmap.secret_training_before;
            case "试卷超级金讲":
                return R.mipmap.the_paper_is_super_gold;
            case "高频考点串讲":
                return R.mipmap.high_frequency_test_point_series;
            case "扫雷强化":
                return R.mipmap.mine_to_strengthen;
            default:
                // The default is the same icon as the "模块串讲" case, so an unknown title and that
                // title look alike.
                return R.mipmap.module_construe_positively;
        }
    }
}
