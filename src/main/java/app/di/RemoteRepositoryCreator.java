package app.di;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uab78;
import ua9ee.ua912.uab8a.uabb8_2;
import ua9ee.ua912.uacd9.uabb3;

import uac6a.uaca9.uacd9.ua9ed.uaccb;

import app.repository.RemoteRepository;
import app.repository.local.LocalDataSource;

/**
 * Creates the RemoteRepository registered in ServiceModuleDef, passing it the LocalDataSource
 * looked up through the first argument. The second argument is otherwise unused.
 */
public final class RemoteRepositoryCreator extends ua9ed_2<RemoteRepository> implements uabb3<uaccb, uac6a.uaca9.uacd9.uacac.uaccb, RemoteRepository> {
    public static final RemoteRepositoryCreator INSTANCE = new RemoteRepositoryCreator();

    public RemoteRepositoryCreator() {
        super(2);
    }


    @Override
    public final RemoteRepository invoke(uaccb $this$single, uac6a.uaca9.uacd9.uacac.uaccb it) {
        uabb8_2.ꧮ($this$single, "$this$single");
        uabb8_2.ꧮ(it, "it");
        return new RemoteRepository((LocalDataSource) $this$single.ꭘ(uab78.격(LocalDataSource.class), null, null));
    }
}
