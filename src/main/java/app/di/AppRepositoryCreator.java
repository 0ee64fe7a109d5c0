/*
 * Builds the main repository for a single definition, resolving its one dependency, the local data
 * source, from the scope the container passes in.
 */
package app.di;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.MainRepository;
import app.repository.local.LocalDataSource;

public final class AppRepositoryCreator extends Lambda<MainRepository> implements Function2<Scope, DefinitionParameters, MainRepository> {
    public static final AppRepositoryCreator INSTANCE = new AppRepositoryCreator();

    public AppRepositoryCreator() {
        super(2);
    }


    @Override
    public final MainRepository invoke(Scope scope, DefinitionParameters it) {
        // A null scope or parameters object throws here, before anything is resolved; the strings
        // only label the failing argument in the error.
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // LocalDataSource is looked up with no qualifier and no parameters, so it must be declared
        // in a loaded module or this call fails.
        return new MainRepository(scope.get(Reflection.getOrCreateKotlinClass(LocalDataSource.class), null, null));
    }
}
