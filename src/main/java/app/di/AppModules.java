package app.di;

import java.util.List;

import ua9ee.ua937.uabb8_2;

import uac6a.uaca9.uab8a.uaccb;

public final class AppModules {

    public static final uac6a.uaca9.uacd9.uac6a.uaccb viewModelModule = uaccb.격(false, false, ViewModelModuleDef.INSTANCE, 3, null);

    public static final uac6a.uaca9.uacd9.uac6a.uaccb serviceModule = uaccb.격(false, false, ServiceModuleDef.INSTANCE, 3, null);

    /**
     * Both modules are built when the class loads, and getModules returns this same list on every
     * call.
     */
    public static final List<uac6a.uaca9.uacd9.uac6a.uaccb> allModules = uabb8_2.ꧼ(viewModelModule, serviceModule);


    public static final List<uac6a.uaca9.uacd9.uac6a.uaccb> getModules() {
        return allModules;
    }
}
