/*
 * Checks MainRepository.getUpdate against the server held by AppTest. A known config key must give
 * Success with status 1 and a JSON config value naming version 1.0.1. An unknown key must give
 * ErrorMessage("no config"), and a stopped server must give Error.
 */
package com.jy.cailing.ldx;

import com.google.gson.Gson;
import com.jy.cailing.ldx.bean.UpdateBean;
import com.jy.cailing.ldx.bean.UpdateInfoBean;
import com.jy.cailing.ldx.bean.UpdateRequest;
import com.jy.cailing.ldx.bean.base.ResultData;

import org.junit.Test;

import app.repository.MainRepository;
import app.repository.local.LocalDataSource;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateRepositoryTest extends AppTest {

    private static ResultData<UpdateBean> update(String configKey) throws InterruptedException {
        UpdateRequest request = new UpdateRequest("app", "official", configKey);
        // runBlocking bridges the suspend call: the lambda receives the continuation, passes it as
        // getUpdate's last argument and blocks until the result is ready.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new MainRepository(new LocalDataSource()).getUpdate(request, cont));
    }

    @Test
    public void getUpdateAnswersSuccessErrorMessageOrError() throws Exception {
        UpdateBean bean = ((ResultData.Success<UpdateBean>) update("version_message_info")).getData();
        assertEquals(1, bean.getStatus());
        assertEquals("1.0.1", new Gson().fromJson(bean.getConfigValue(), UpdateInfoBean.class).getVersionId());
        assertEquals(new ResultData.ErrorMessage("no config"), update("unknown_key"));
        // With the server stopped the request fails at transport level, and getUpdate must report
        // that as an Error value rather than throw.
        server.stop();
        server = null;
        assertTrue(update("version_message_info") instanceof ResultData.Error);
    }
}
