/*
 * Fills a dependency module with the data layer: a local data source and three repositories, each
 * bound to its creator lambda under the single kind, so the container shares one instance of each.
 * The module builder calls invoke, which casts its argument and delegates to register.
 * Registration only records definitions; the creators fetch LocalDataSource from the scope when
 * they run, so the order of declarations does not have to follow dependency order.
 */
package app.di;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import org.koin.core.definition.Options;
import org.koin.core.definition.Kind;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.DefinitionFactory;
import org.koin.core.module.Module;
import org.koin.androidx.viewmodel.dsl.ModuleExtKt;

import app.repository.MainRepository;
import app.repository.RemoteRepository;
import app.repository.UserRepository;
import app.repository.local.LocalDataSource;

public final class ServiceModuleDef extends Lambda implements Function1 {
    public static final ServiceModuleDef INSTANCE = new ServiceModuleDef();

    public ServiceModuleDef() {
        super(1);
    }


    @Override
    public Object invoke(Object o) {
        // The argument is cast to Module without a check, so any other object throws
        // ClassCastException.
        register((Module) o);
        // Unit is returned only to satisfy the Function1 contract; the result carries no data.
        return Unit.INSTANCE;
    }


    // Registers the data source and repositories as single definitions.
    public final void register(Module module) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(module, "$this$module");
        LocalDataSourceCreator localCreator = LocalDataSourceCreator.INSTANCE;
        DefinitionFactory definitionFactory = DefinitionFactory.INSTANCE;
        // This single kind value is reused for all four definitions, so every one of them is a
        // shared instance.
        Kind kind = Kind.Single;
        // No qualifier and no scope are given, so the definition is keyed only by its class.
        BeanDefinition localDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(LocalDataSource.class));
        localDefinition.setDefinition(localCreator);
        localDefinition.setKind(kind);
        // Both option flags are false: the instance is not created eagerly when the module starts,
        // and the definition may not replace an existing one for the same class.
        module.declareDefinition(localDefinition, new Options(false, false));
        UserRepositoryCreator userCreator = UserRepositoryCreator.INSTANCE;
        BeanDefinition userDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(UserRepository.class));
        userDefinition.setDefinition(userCreator);
        userDefinition.setKind(kind);
        module.declareDefinition(userDefinition, new Options(false, false));
        RemoteRepositoryCreator remoteCreator = RemoteRepositoryCreator.INSTANCE;
        BeanDefinition remoteDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(RemoteRepository.class));
        remoteDefinition.setDefinition(remoteCreator);
        remoteDefinition.setKind(kind);
        module.declareDefinition(remoteDefinition, new Options(false, false));
        // MainRepository is paired with AppRepositoryCreator, whose invoke builds it from
        // LocalDataSource.
        AppRepositoryCreator mainCreator = AppRepositoryCreator.INSTANCE;
        BeanDefinition mainDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(MainRepository.class));
        mainDefinition.setDefinition(mainCreator);
        mainDefinition.setKind(kind);
        module.declareDefinition(mainDefinition, new Options(false, false));
    }
}
