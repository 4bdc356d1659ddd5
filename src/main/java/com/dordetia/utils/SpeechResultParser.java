/*
 * Joins the recognized words in a speech-recognition JSON result: for each entry of the "ws" array
 * it takes the first candidate in "cw" and appends that candidate's "w" text.
 */
package com.dordetia.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechResultParser {

    public static String extractRecognizedText(String jsonResult) {
        StringBuffer resultText = new StringBuffer();

        try {
            // 创建JSON解析器并解析结果
            JSONTokener tokener = new JSONTokener(jsonResult);
            JSONObject result = new JSONObject(tokener);

            // 获取词段数组
            JSONArray words = result.getJSONArray("ws");

            // 遍历所有词段，提取词语并拼接
            for (int i = 0; i < words.length(); i++) {
                // 获取每个词段中的第一个候选词（cw数组）
                JSONArray wordList = words.getJSONObject(i).getJSONArray("cw");
                // Only the top candidate is used; for example, ws
                // [{cw:[{w:"hel"}]},{cw:[{w:"lo"}]}] gives "hello".
                JSONObject wordObj = wordList.getJSONObject(0);

                // 将词语添加到结果中
                resultText.append(wordObj.getString("w"));
            }
        } catch (Exception e) {
            // A parse error stops the loop, and the words appended so far are returned; input that
            // cannot be parsed gives an empty string.
            e.printStackTrace();
        }

        return resultText.toString();
    }

}
