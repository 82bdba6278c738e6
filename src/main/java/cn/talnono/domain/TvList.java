/*
 * Serializable holder for one string, one, and a list of TvOnelist entries, set and read as they
 * are without copying or checks.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import com.prisavan.bean.TvOnelist;

/**
 * 电视直播获取的数据
 */
public class TvList implements Serializable {

    private String one;
    private ArrayList<TvOnelist> onelist;

    public void setOne(String one){
        this.one = one;
    }

    public String getOne(){
        return one;
    }

    public void setOnelist(ArrayList<TvOnelist> onelist){
        this.onelist = onelist;
    }

    public ArrayList<TvOnelist> getOnelist(){
        return onelist;
    }
}
