package app.di;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uabb8_2;
import ua9ee.ua912.uacd9.uabb3;

import uac6a.uaca9.uacd9.ua9ed.uaccb;

import app.repository.local.LocalDataSource;

/**
 * Builds a LocalDataSource with no dependencies. Neither argument is used beyond the checks in
 * invoke.
 */
public final class LocalDataSourceCreator extends ua9ed_2<LocalDataSource> implements uabb3<uaccb, uac6a.uaca9.uacd9.uacac.uaccb, LocalDataSource> {
    public static final LocalDataSourceCreator INSTANCE = new LocalDataSourceCreator();

    public LocalDataSourceCreator() {
        super(2);
    }


    @Override
    public final LocalDataSource invoke(uaccb $this$single, uac6a.uaca9.uacd9.uacac.uaccb it) {
        uabb8_2.ꧮ($this$single, "$this$single");
        uabb8_2.ꧮ(it, "it");
        // No lookup happens here, so this creator does not depend on any other registration.
        return new LocalDataSource();
    }
}
