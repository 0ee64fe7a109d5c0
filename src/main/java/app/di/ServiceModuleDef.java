package app.di;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uab78;
import ua9ee.ua912.uacd9.uabb8_2;
import ua9ee.uac6e;

import uac6a.uaca9.uacd9.uab58.uab58_2;
import uac6a.uaca9.uacd9.uab58.uab8a_2;
import uac6a.uaca9.uacd9.uab58.uacd9_2;
import uac6a.uaca9.uacd9.uac6a.uaccb;

import app.repository.MainRepository;
import app.repository.RemoteRepository;
import app.repository.UserRepository;
import app.repository.local.LocalDataSource;

public final class ServiceModuleDef extends ua9ed_2 implements uabb8_2 {
    public static final ServiceModuleDef INSTANCE = new ServiceModuleDef();

    public ServiceModuleDef() {
        super(1);
    }


    /**
     * Takes the module being configured. Any other argument type fails at the cast with
     * ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        register((uaccb) o);
        return uac6e.곋;
    }


    // Registers the data source and repositories as single definitions.
    public final void register(uaccb $this$module) {
        ua9ee.ua912.uab8a.uabb8_2.ꧮ($this$module, "$this$module");
        LocalDataSourceCreator localCreator = LocalDataSourceCreator.INSTANCE;
        uacd9_2 rootScope = uacd9_2.곋;
        // All four definitions share the Single kind, so one change here affects the data source
        // and every repository.
        uab8a_2 kind = uab8a_2.Single;
        // LocalDataSource is registered here because all three repository creators look it up when
        // they build their instances.
        uac6a.uaca9.uacd9.uab58.uaca9_2 localDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(LocalDataSource.class));
        localDefinition.걈(localCreator);
        localDefinition.ꨚ(kind);
        // Unlike the view model definitions, these use the two-argument option constructor and get
        // no follow-up call after being added.
        $this$module.곋(localDefinition, new uab58_2(false, false));
        UserRepositoryCreator userCreator = UserRepositoryCreator.INSTANCE;
        uac6a.uaca9.uacd9.uab58.uaca9_2 userDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(UserRepository.class));
        userDefinition.걈(userCreator);
        userDefinition.ꨚ(kind);
        $this$module.곋(userDefinition, new uab58_2(false, false));
        RemoteRepositoryCreator remoteCreator = RemoteRepositoryCreator.INSTANCE;
        uac6a.uaca9.uacd9.uab58.uaca9_2 remoteDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(RemoteRepository.class));
        remoteDefinition.걈(remoteCreator);
        remoteDefinition.ꨚ(kind);
        $this$module.곋(remoteDefinition, new uab58_2(false, false));
        // The MainRepository definition is built by AppRepositoryCreator, which breaks the pattern
        // of naming each creator after its type.
        AppRepositoryCreator mainCreator = AppRepositoryCreator.INSTANCE;
        uac6a.uaca9.uacd9.uab58.uaca9_2 mainDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(MainRepository.class));
        mainDefinition.걈(mainCreator);
        mainDefinition.ꨚ(kind);
        $this$module.곋(mainDefinition, new uab58_2(false, false));
    }
}
