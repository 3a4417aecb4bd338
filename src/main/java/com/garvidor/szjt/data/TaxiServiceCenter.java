/*
 * Wraps the taxi-hailing backend as static request helpers: each method formats a query string,
 * passes it through one of the iCityMachine encoders, fetches it with HttpKit and turns the reply
 * into a bean through PullXmlCenter, XmlParse, an HTTP status check or, for reverse geocoding,
 * JSON. Free-text values such as names, addresses and remarks are Base64-encoded with YLBase64
 * before going into the query. Most 1E6 integer coordinates are divided into degrees first, but
 * the POI calls send them raw. The only shared state is the static code table inside Result.
 * Failure handling differs per method: some log and return null, false or an empty string, while
 * others throw XmlParseException or parser exceptions to the caller.
 */
package com.garvidor.szjt.data;

import android.text.TextUtils;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.encode.YLBase64;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.net.HttpKit;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.ReservationOrder;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.bean.TaxiStatus;
import com.garvidor.szjt.util.iCityMachine;
import com.garvidor.szjt.xml.PullXmlCenter;
import com.garvidor.szjt.xml.XmlParse;
import com.garvidor.szjt.xml.XmlParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TaxiServiceCenter {
    public static final String TAG = ServiceCenter.class.getSimpleName();

    /**
     * The name is Base64-encoded, while the phone number and gender go in as they are, and
     * phoneModel is always android. The server's raw result string is mapped through
     * Result.getResult, so a code missing from the table yields null rather than a Result.
     */
    public static Result getVerificationCode(String customerTel, int gender, String name) throws XmlParseException {
        String url = iCityMachine.encode_for_rt(String.format("sjSendUserVerificationCode?customerTel=%s&gender=%d&name=%s&phoneModel=android", customerTel, gender, YLBase64.encode(name)));
        String result = XmlParse.parseResultByUrl(url);
        return Result.getResult(result);
    }

    /**
     * Sends the code together with the phone number through iCityMachine.encode rather than
     * encode_for_rt. As with getVerificationCode, a result code missing from the Result table
     * returns null.
     */
    public static Result login(String customerTel, String code) throws XmlParseException {
        String url = iCityMachine.encode(String.format("sjUserLogin?customerTel=%s&code=%s", customerTel, code));
        String result = XmlParse.parseResultByUrl(url);
        return Result.getResult(result);
    }

    public static boolean checkUser(String customerTel) {
        // Starts as true, so an empty reply or a parse error counts as a passing check; only a
        // parsed reply can turn it false.
        boolean checkUser = true;
        String url = iCityMachine.encode(String.format("sjCheckUserInfo?customerTel=%s", customerTel));
        String resp = HttpKit.getStringResponse(url);
        if (StringKit.isNotEmpty(resp)) {
            try {
                checkUser = PullXmlCenter.parseCheckUser(resp);
            } catch (XmlPullParserException e) {
                Logger.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        return checkUser;
    }

    public static TaxiOrder getTaxiOrderStatus(String orderID) {
        // Stays null when the reply is empty or the XML cannot be parsed; parse and I/O errors are
        // logged, not thrown.
        TaxiOrder taxiOrder = null;
        String url = iCityMachine.encode(String.format("sjGetTaxiOrderStatus?orderID=%s", orderID));
        String resp = HttpKit.getStringResponse(url);
        if (StringKit.isNotEmpty(resp)) {
            try {
                taxiOrder = PullXmlCenter.parseOrderInfo(resp);
            } catch (XmlPullParserException e) {
                Logger.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        return taxiOrder;
    }

    public static List<TaxiOrder> getTaxiOrderHistory(String userPhone, int lessThan, int number) throws XmlParseException {
        // The arguments are formatted as number then lessThan to match the query order, and parse
        // failures propagate as XmlParseException.
        String url = iCityMachine.encode(String.format("sjGetTaxiOrdersHistory?customerTel=%s&number=%d&lessThan=%d", userPhone, number, lessThan));
        List<TaxiOrder> orders = XmlParse.parseOrdersByUrl(url);

        return orders;
    }

    public static TaxiStatus getTaxiStatus(String tel, int latE6, int lonE6, String address) {
        String phone = tel;
        // A missing phone number is replaced with a fixed digit string, so the query always
        // carries a customerTel value.
        if (StringKit.isEmpty(tel)) {
            phone = "99999999999";
        }
        String addr = address;
        // An empty address becomes the text Unknown before Base64 encoding, so the address
        // parameter is never empty.
        if (StringKit.isEmpty(address)) {
            addr = "Unknown";
        }

        // The int is cast to float before the double division, and %s then prints the double; for
        // example, 120619000 gives about 120.619.
        double lng = (float) lonE6 / 1E06;
        double lat = (float) latE6 / 1E06;

        String url = iCityMachine.encode_for_rt(String.format("sjGetTaxiStatus?customerTel=%s&longitude=%s&latitude=%s&address=%s", phone, lng, lat, YLBase64.encode(addr)));
        String resp = HttpKit.getStringResponse(url);
        TaxiStatus taxiStatus = null;
        if (StringKit.isNotEmpty(resp)) {
            try {
                taxiStatus = PullXmlCenter.parseTaxiStatus(resp);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        return taxiStatus;
    }

    public static TaxiInfo getAnswerTaxiInfo(String tel) {
        String phone = tel;
        if (StringKit.isEmpty(tel))
            phone = "99999999999";
        String url = iCityMachine.encode_for_rt(String.format("sjGetTaxiLocationInfo?customerTel=%s", phone));
        String resp = HttpKit.getStringResponse(url);
        // The raw reply is logged at debug level before parsing; null comes back on an empty reply
        // or on any parse exception.
        Logger.d(TAG, "Taxi Info: " + resp);
        if (StringKit.isNotEmpty(resp)) {
            try {
                return PullXmlCenter.parseTaxiInfo(resp);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }

    public static String submitTaxiOrder(String tel, int latE6, int lonE6, int type, String addressFrom,
                                         String addressTo, int direction) {
        // Both the phone and the pickup address are required; if either is missing, no request is
        // made and null is returned.
        if (StringKit.isEmpty(tel) || StringKit.isEmpty(addressFrom)) {
            return null;
        }

        // A null destination is sent as an encoded empty string.
        String addr_to = addressTo == null ? "" : addressTo;

        StringBuffer sb = new StringBuffer();
        sb.append("Order Info:");
        sb.append("\nOrder Phone: " + tel);
        sb.append("\nOrder Address: " + addressFrom);
        sb.append("\nOrder type: " + type);
        sb.append("\nOrder Lat: " + latE6 + " ,Lon: " + lonE6);
        Logger.d("", sb.toString());

        // Division happens in double and the result is narrowed to float; for example, 31298000
        // becomes 31.298, which %s prints into the URL.
        float lon = (float) (lonE6 / 1E06);
        float lat = (float) (latE6 / 1E06);

        /* 0 固定为非模拟 */
        String url = iCityMachine.encode_for_rt(String.format("sjSubmitNewTaxiOrder?customerTel=%s&longitude=%s&latitude=%s&type=%d&addressFrom=%s&addressTo=%s&direction=%d&simulation=%d", tel, lon, lat, type, YLBase64.encode(addressFrom), YLBase64.encode(addr_to), direction, 0));
        String resp = HttpKit.getStringResponse(url);
        if (StringKit.isNotEmpty(resp)) {
            try {
                // The order id is read from the parsed order, and only parser and I/O exceptions
                // are caught here.
                return PullXmlCenter.parseOrderInfo(resp).getId();
            } catch (XmlPullParserException e) {
                Logger.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }

        return null;
    }

    public static boolean cancelTaxiOrder(String orderID) {
        String url = iCityMachine.encode_for_rt(String.format("sjCancelTaxiOrder?orderID=%s&simulation=%d", orderID, 0));
        HttpResponse resp = HttpKit.get(url);
        // Success means only an HTTP 200 status, and the body is not read. A null response counts
        // as failure, and confirmTaxiOrder and forgetTaxiOrder follow the same rule.
        if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
            return true;
        }
        return false;
    }

    public static boolean confirmTaxiOrder(String orderID) {
        String url = iCityMachine.encode_for_rt(String.format("sjConfirmTaxiOrder?orderID=%s&simulation=%d", orderID, 0));
        HttpResponse resp = HttpKit.get(url);
        if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
            return true;
        }
        return false;
    }

    public static Boolean forgetTaxiOrder(String orderID) {
        HttpResponse resp = HttpKit.get(iCityMachine.encode_for_rt(String.format("sjForgetTaxiOrder?orderID=%s&simulation=%d", orderID, 0)));
        return resp != null && resp.getStatusLine().getStatusCode() == 200;
    }

    /*
     * 输入：电话号码、坐标、地址 输出：Taxi信息列表
     */
    public static List<TaxiInfo> getNearbyTaxi(String customerTel, double longitude, double latitude, String address) throws XmlPullParserException, IOException {
        String phone = customerTel;
        if (StringKit.isEmpty(customerTel)) {
            phone = "99999999999";
        }
        Logger.i(TAG, longitude + "  " + "=====" + latitude);
        // %f renders each degree value with six decimal places, and the address is Base64-encoded
        // without a null or empty check.
        String url = iCityMachine.encode_for_rt(String.format("sjGetNearbyAvailableTaxiInfo?customerTel=%s&longitude=%f&latitude=%f&address=%s",
                phone,
                longitude,
                latitude,
                YLBase64.encode(address))
        );
        // The reply goes straight to parseNearbyTaxiInfo without an emptiness check, so parser and
        // I/O errors reach the caller.
        String resp = HttpKit.getStringResponse(url);
        return PullXmlCenter.parseNearbyTaxiInfo(resp);
    }

    /*
     * 输入：电话号码、坐标、地址 输出：Taxi信息列表
     */
    public static List<TaxiInfo> getNearbyTaxi(String customerTel, int longitude1E6, int latitude1E6, String address)
            throws XmlPullParserException, IOException {
        Logger.i(TAG, "GETNEARBYTAXI--------------");

        // Converts 1E6 integers to degrees, e.g. 120619000 gives 120.619, then hands off to the
        // double version, which encodes the address.
        return getNearbyTaxi(customerTel, longitude1E6 / 1E06, latitude1E6 / 1E06, address);
    }

    public static List<PoiBean> getNearbyPOIList(int lat1E6, int lon1E6, int limit) throws XmlParseException {
        // Coordinates are sent as raw 1E6 integers rather than degrees, with a fixed 2000 search
        // distance and category all, through the encode_for_common encoder.
        String url = iCityMachine.encode_for_common(String.format("sjGetNearbyPOIListByCategory?longitude=%d&latitude=%d&distance=2000&category=all&limit=%d", lon1E6, lat1E6, limit));

        List<PoiBean> poiList = XmlParse.parsePoiByUrl(url);
        return poiList;
    }

    public static List<PoiBean> getNearbyPOIList(int lat1E6, int lon1E6) throws XmlParseException {
        // Passes -1 as the limit, which goes into the query unchanged.
        return getNearbyPOIList(lat1E6, lon1E6, -1);
    }

    public static boolean submitPOI(int lat1E6, int lon1E6, String poi) {
        boolean success = false;
        // Null or empty text returns false without making a request.
        if (TextUtils.isEmpty(poi))
            return success;

        // The POI text is trimmed before Base64 encoding and sent with type 1 at raw 1E6
        // coordinates.
        String url = iCityMachine.encode_for_common(String.format("submitUserGeneratedPOI?longitude=%d&latitude=%d&type=1&content=%s",
                lon1E6,
                lat1E6,
                YLBase64.encode(poi.trim()))
        );

        HttpResponse resp = HttpKit.get(url);
        // Only an HTTP 200 status counts as a successful submission; the body is ignored.
        if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
            success = true;
        }
        return success;
    }

    /**
     * 通过反查得到地址（区、街道、门牌号）
     *
     * @param point 中心点的经纬度
     */
    public static String geoCoder(GeoPoint point) {
        //初始化数据
        StringBuffer sb = new StringBuffer();
        // Latitude and longitude are converted to degrees and placed in that order in the location
        // parameter, and the reply is requested as JSON with a callback name.
        String url = String.format("http://api.map.baidu.com/geocoder/v2/?ak=%s&callback=renderReverse&location=%s,%s&output=json&pois=0", "YOUR_BAIDU_AK", point.getLatitudeE6() / 1000000.0, point.getLongitudeE6() / 1000000.0);
        String content = HttpKit.getStringResponse(url);
        try {
            //收集数据
            String regex = "renderReverse&&renderReverse\\((.*)\\)";
            Pattern patt = Pattern.compile(regex);
            Matcher matcher = patt.matcher(content);
            // The reply wraps JSON in a renderReverse callback, and the regex keeps the text
            // inside the parentheses. If it does not match, the content is parsed as it is.
            if (matcher.find()) {
                content = matcher.group(1);
            }
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            // A non-zero status skips extraction and returns an empty string.
            if (status == 0) {
                jsonObject = jsonObject.getJSONObject("result");
                // 字段缺失时抛出异常
                jsonObject.getString("formatted_address");
                // Each getString throws when its field is missing, which jumps to the catch before
                // anything is appended. The result is therefore either district, street and street
                // number joined together, or empty.
                jsonObject = jsonObject.getJSONObject("addressComponent");
                jsonObject.getString("city");
                String district = jsonObject.getString("district");
                jsonObject.getString("province");
                String street = jsonObject.getString("street");
                String street_number = jsonObject.getString("street_number");

                // The parts are joined with no separator; for example, district A, street B and
                // number 3 give AB3.
                sb.append(district);
                sb.append(street);
                sb.append(street_number);
            }
        } catch (Exception e) {
            // Any failure, including a null reply reaching the matcher, is logged and the
            // builder's contents, still empty, are returned.
            Logger.e(TAG, "", e);
        }
        return sb.toString();
    }

    public static CommonResult getBlacklistInfoByCustomerTel(String customerTel, int lat1E6, int lon1E6) throws XmlParseException {
        // Coordinates are narrowed to float degrees as in submitTaxiOrder, and
        // XmlParse.parseCommonResult performs both the fetch and the parse.
        String url = iCityMachine.encode_for_rt(String.format("sjGetBlacklistInfoByCustomerTel?customerTel=%s&longitude=%s&latitude=%s", customerTel, (float) (lon1E6 / 1E06), (float) (lat1E6 / 1E06)));
        return XmlParse.parseCommonResult(url);
    }

    public static CommonResult getTaxiOrderSendTimes(String orderId) throws XmlParseException {
        String url = iCityMachine.encode_for_rt(String.format("sjGetTaxiOrderSendTimes?orderID=%s&simulation=%d", orderId, 0));
        return XmlParse.parseCommonResult(url);
    }

    /**
     * @param orderId 订单ID
     * @param star 分数
     * @param isReservation 是否预约
     * @param remark 评价内容
     * @throws com.garvidor.szjt.xml.XmlParseException
     */
    public static CommonResult submitTaxiOrderEvaluation(String orderId, int star, String remark, boolean isReservation) throws XmlParseException {
        // The remark is Base64-encoded and the boolean is sent as 1 or 0.
        String url = iCityMachine.encode_for_rt(String.format("sjSubmitTaxiOrderEvaluation?orderID=%s&star=%d&remark=%s&isReservation=%d", orderId, star, YLBase64.encode(remark), isReservation ? 1 : 0));
        return XmlParse.parseCommonResult(url);
    }

    public static CommonResult precheckBeforeSubmitNewOrder(String tel) throws XmlParseException {
        // Both precheck calls use iCityMachine.encode rather than encode_for_rt and differ only in
        // the endpoint.
        String url = iCityMachine.encode(String.format("sjPrecheckBeforeSubmitNewOrder?customerTel=%s", tel));
        return XmlParse.parseCommonResult(url);
    }

    public static CommonResult precheckBeforeSubmitNewReservationOrder(String tel) throws XmlParseException {
        String url = iCityMachine.encode(String.format("sjPrecheckBeforeSubmitNewReservationOrder?customerTel=%s", tel));
        return XmlParse.parseCommonResult(url);
    }

    public static List<ReservationOrder> getReservationOrderList(String tel, int lessThan, int number) throws XmlParseException {
        // Unlike getTaxiOrderHistory, the query here puts lessThan before number.
        String url = iCityMachine.encode(String.format("sjGetMyReservationOrderList?customerTel=%s&lessThan=%d&number=%d", tel, lessThan, number));
        return XmlParse.parseReservationOrdersByUrl(url);
    }

    public static CommonResult submitReservationOrder(String tel,
                                                      int lonFrom, int latFrom, String addressFrom,
                                                      int lonTo, int latTo, String addressTo,
                                                      int direction, String reservationTime, String remark) throws XmlParseException {
        // Only the pickup coordinates are converted, and lonTo and latTo are never read. The
        // reservation time goes in unencoded, while both addresses and the remark are
        // Base64-encoded.
        String url = iCityMachine.encode_for_rt(String.format("sjSubmitNewReservationTaxiOrder?customerTel=%s&lonFrom=%s&latFrom=%s&addressFrom=%s&lonTo=%s&latTo=%s&addressTo=%s&direction=%d&reservationTime=%s&remark=%s",
                tel, (float) (lonFrom / 1E06), (float) (latFrom / 1E06), YLBase64.encode(addressFrom),
                ""/*经度，目前还未使用*/, ""/*纬度，目前还未使用*/, YLBase64.encode(addressTo),
                direction, reservationTime, YLBase64.encode(remark))
        );
        return XmlParse.parseCommonResult(url);
    }

    /**
     * Pairs a server result code with its message from the static codeMap, and instances are
     * created through getResult.
     */
    public static class Result implements Serializable {

        private String code;
        private String message;

        public Result() {
        }

        public Result(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Filled once in the static block with codes 0, 1, 2, 3 and 99, and read only by
         * getResult.
         */
        private static HashMap<String, String> codeMap;

        static {
            codeMap = new HashMap<String, String>();
            try {
                codeMap.put("0",
                        "\u6210\u529f");
                codeMap.put(
                        "1",
                        "\u53ef\u7528\u8bbe\u5907\u6570\u8d85\u9650\u989d");
                codeMap.put(
                        "2",
                        "\u9a8c\u8bc1\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6");
                codeMap.put(
                        "3",
                        "\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5");
                codeMap.put(
                        "99",
                        "\u5176\u4ed6\u9519\u8bef");
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }

        }

        /**
         * Returns a Result only for a code in the table; for example, 2 yields code 2 with its
         * message. Any other code, including null, yields null.
         */
        private static Result getResult(String code) {
            if (codeMap != null && codeMap.containsKey(code)) {
                String codeMsg = null;
                if (codeMap != null) {
                    codeMsg = codeMap.get(code);
                }
                return new Result(code, codeMsg);
            }
            return null;
        }
    }
}
