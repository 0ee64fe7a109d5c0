package com.jy.cailing.ldx;

import com.jy.cailing.ldx.appdy.MyDyApplication;
import com.jy.cailing.ldx.util.MmkvUtil;
import com.jy.cailing.ldx.vm.MainViewModel;

import org.junit.Test;
import org.koin.core.context.GlobalContext;

import kotlin.jvm.internal.Reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class AppStartTest extends AppTest {

    @Test
    public void applicationStartsKoinAndStoresTheChannel() {
        assertSame(app, MyDyApplication.Companion.getCONTEXT());
        assertEquals("official", MmkvUtil.getString("dst_chl"));
        MainViewModel vm = GlobalContext.get().getKoin().get(Reflection.getOrCreateKotlinClass(MainViewModel.class), null, null);
        assertNotNull(vm);
    }
}
