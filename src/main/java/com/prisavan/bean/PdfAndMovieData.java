/*
 * Groups downloaded items under one title, with separate lists for DownloadVideoInfo,
 * DownloadPDFInfo, ZhanShiDownloadInfo and BaijiayunDownloadInfo entries. Every list starts as an
 * empty ArrayList, and each constructor or setter replaces one list reference with the caller's
 * own, without copying.
 */
package com.prisavan.bean;

import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class PdfAndMovieData {
    private String title;
    private ArrayList<DownloadVideoInfo> videoList = new ArrayList<>();
    private ArrayList<DownloadPDFInfo> pdfList = new ArrayList<>();
    private ArrayList<ZhanShiDownloadInfo> ZhanShiVideoList = new ArrayList<>();
    private ArrayList<BaijiayunDownloadInfo> BaiJiaYunVideoList = new ArrayList<>();

    /**
     * Leaves all four lists as their empty defaults, so each getter returns a non-null list that
     * can be added to.
     */
    public PdfAndMovieData(String title) {
        this.title = title;
    }

    public PdfAndMovieData(String title, String format, ArrayList<DownloadPDFInfo> pdfList) {
        this.title = title;
        this.pdfList = pdfList;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show here; passing null makes
     * getVideoList return null while the other lists stay empty.
     */
    public PdfAndMovieData(String title, ArrayList<DownloadVideoInfo> videoList) {
        this.title = title;
        this.videoList = videoList;
    }

    /**
     * Returns the stored ArrayList typed as List; changes made through it alter this object.
     */
    public List<DownloadPDFInfo> getPdfList() {
        return pdfList;
    }

    public String getTitle() {
        return title;
    }

    public List<DownloadVideoInfo> getVideoList() {
        return videoList;
    }

    public void setPdfList(ArrayList<DownloadPDFInfo> pdfList) {
        this.pdfList = pdfList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoList(ArrayList<DownloadVideoInfo> videoList) {
        this.videoList = videoList;
    }

    public ArrayList<ZhanShiDownloadInfo> getZhanShiVideoList() {
        return ZhanShiVideoList;
    }

    public void setZhanShiVideoList(ArrayList<ZhanShiDownloadInfo> zhanShiVideoList) {
        ZhanShiVideoList = zhanShiVideoList;
    }

    public ArrayList<BaijiayunDownloadInfo> getBaiJiaYunVideoList() {
        return BaiJiaYunVideoList;
    }

    public void setBaiJiaYunVideoList(ArrayList<BaijiayunDownloadInfo> baiJiaYunVideoList) {
        BaiJiaYunVideoList = baiJiaYunVideoList;
    }
}
