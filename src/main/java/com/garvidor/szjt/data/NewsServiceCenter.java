/*
 * Wraps a news web API: each call appends a path and query to a fixed base address, issues a GET
 * and hands the response text to a bean parser that returns a YLResult.
 */
package com.garvidor.szjt.data;

import com.hualong.framework.log.Logger;
import com.hualong.framework.net.HttpKit;
import com.hualong.framework.net.ResponseHelper;
import com.garvidor.szjt.bean.LinePoint;
import com.garvidor.szjt.bean.News;
import com.garvidor.szjt.bean.NewsBanner;
import com.garvidor.szjt.bean.NewsType;
import com.garvidor.szjt.bean.YLResult;

import java.util.List;

public class NewsServiceCenter {
    /**
     * Each uri passed in starts with "/" because it is appended directly to the base; the body is
     * read by ResponseHelper.parseString.
     */
    public static String get(String uri) {
        String url = "http://news-api.example/api" + uri;
        Logger.d("HttpGet", url);
        return ResponseHelper.parseString(HttpKit.get(url,null));
    }

	/**
	 * 获取新闻分类<br>
	 * 如：新闻、城市、活动、住房，等
	 * @return
	 */
    public static YLResult<List<NewsType>> getNewsTypeList() {
        YLResult<List<NewsType>> result = null;
        // Any exception, from the network or from parsing, is logged and null is returned.
        try {
            String uri = "/getNewsTypeList";
            String response = get(uri);
            result = NewsType.parseNewsTypes(response);
        } catch (Exception e) {
            Logger.e("", "", e);
        }
        return result;
    }
	/**
	 * 获取新闻列表。
	 * @return
	 */
    public static YLResult<List<News>> getNewsList(String guid, int page) {
        YLResult<List<News>> result = null;
        // A null guid returns null without a request; page is sent as a decimal integer.
        if (guid != null) {
            try {
                String uri = String.format("/getNewsList?guid=%s&page=%d", guid, page);
                String response = get(uri);
                result = News.parseNews(response);
            } catch (Exception e) {
                Logger.e("", "", e);
            }
        }
        return result;
    }

    /**
     * Unlike the two methods above, getLine1 and getLine2 catch nothing, so network and parse
     * exceptions reach the caller.
     */
    public static YLResult<List<NewsBanner>> getLine1(String newsTypeGuid) {
        String uri = String.format("/getLine1?guid=%s", newsTypeGuid);
        String response = get(uri);
        return NewsBanner.parseItems(response);
    }

    public static YLResult<List<LinePoint>> getLine2(String businessType) {
        String uri = String.format("/getLine2?guid=%s", businessType);
        String response = get(uri);
        return LinePoint.parseItems(response);
    }
}
