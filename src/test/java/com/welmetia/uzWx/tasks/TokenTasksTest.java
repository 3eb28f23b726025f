/*
 * Feeds canned WeChat replies through each task's result class and onPostExecute without sending
 * any request, then checks the JSON the task writes into a shared Host.Answers. Each helper builds
 * a fresh task bound to that Answers, parses the reply into a result, hands it over and reads back
 * the newest answer. Expected and actual answers are both parsed JSON objects, so key order does
 * not matter.
 */
package com.welmetia.uzWx.tasks;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.mitario.chat.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WeChat's token and user replies, parsed by the result classes and answered by the tasks. The
 * replies are the tests' own: the tasks' URLs are WeChat's.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTasksTest {

    /**
     * Shared by both helpers; each helper reads only the most recent answer after its own
     * onPostExecute.
     */
    private final Host.Answers answers = new Host.Answers();

    private Object tokenAnswer(String reply) {
        AccessTokenTask task = new AccessTokenTask();
        task.initParams(answers, AccessTokenTask.AccessTokenType.GET_TOKEN, "wxApp", "secret", "code");
        AccessTokenResult result = new AccessTokenResult();
        // A null reply stands for a failed HTTP request, so the result is marked ERR_HTTP instead
        // of parsed.
        if (reply == null) {
            result.setLocalRetCode(AccessTokenResult.LocalRetCode.ERR_HTTP);
        } else {
            result.parseFrom(reply);
        }
        // Called directly, so no request runs and the task sees exactly the result built above.
        task.onPostExecute(result);
        return JSON.parseObject(answers.last());
    }

    private Object userAnswer(String reply) {
        GetUserInfoTask task = new GetUserInfoTask();
        task.initParams(answers, "token", "openid", "zh_CN");
        GetUserInfoResult result = new GetUserInfoResult();
        result.parseFrom(reply);
        task.onPostExecute(result);
        return JSON.parseObject(answers.last());
    }

    @Test
    public void tokenRepliesAndErrorsAreAnswered() {
        // A success reply is renamed for the answer: access_token becomes accessToken,
        // refresh_token becomes dynamicToken, openid becomes openId and expires_in becomes
        // expires; scope is dropped and status true with code 0 is added.
        assertEquals(JSON.parseObject("{accessToken: 'AT', dynamicToken: 'RT', openId: 'O', expires: 7200, status: true, code: 0}"),
                tokenAnswer("{\"access_token\":\"AT\",\"expires_in\":7200,\"refresh_token\":\"RT\",\"openid\":\"O\",\"scope\":\"snsapi_userinfo\"}"));
        // WeChat error replies give distinct local codes, 3 for the invalid-code error and 4 for
        // the expired refresh token, with no token fields in the answer.
        assertEquals(JSON.parseObject("{status: false, code: 3}"), tokenAnswer("{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        assertEquals(JSON.parseObject("{status: false, code: 4}"), tokenAnswer("{\"errcode\":42002,\"errmsg\":\"refresh_token expired\"}"));
        // A reply that is not JSON and a failed request both end as code -1.
        assertEquals(JSON.parseObject("{status: false, code: -1}"), tokenAnswer("<html>busy</html>"));
        assertEquals(JSON.parseObject("{status: false, code: -1}"), tokenAnswer(null));
    }

    @Test
    public void userRepliesAndErrorsAreAnswered() {
        // User info keeps WeChat's own key names, the privilege array included, and gains status
        // and code.
        assertEquals(JSON.parseObject("{openid: 'O', nickname: 'N', sex: 1, province: 'P', city: 'C', country: 'CN',"
                        + " headimgurl: 'https://h.example/1', privilege: ['chinaunicom'], unionid: 'U', status: true, code: 0}"),
                userAnswer("{\"openid\":\"O\",\"nickname\":\"N\",\"sex\":1,\"province\":\"P\",\"city\":\"C\",\"country\":\"CN\","
                        + "\"headimgurl\":\"https://h.example/1\",\"privilege\":[\"chinaunicom\"],\"unionid\":\"U\"}"));
        assertEquals(JSON.parseObject("{status: false, code: 2}"), userAnswer("{\"errcode\":40003,\"errmsg\":\"invalid openid\"}"));
        assertEquals(JSON.parseObject("{status: false, code: -1}"), userAnswer("not json"));
    }
}
