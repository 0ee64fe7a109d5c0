/*
 * Builds the remote repository for a single definition, resolving the local data source it wraps
 * from the scope supplied by the container; the definition parameters are checked but unused.
 */
package app.di;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.RemoteRepository;
import app.repository.local.LocalDataSource;

public final class RemoteRepositoryCreator extends Lambda<RemoteRepository> implements Function2<Scope, DefinitionParameters, RemoteRepository> {
    public static final RemoteRepositoryCreator INSTANCE = new RemoteRepositoryCreator();

    public RemoteRepositoryCreator() {
        super(2);
    }


    @Override
    public final RemoteRepository invoke(Scope scope, DefinitionParameters it) {
        // Null checks on both arguments run before the data source lookup, so a missing scope
        // fails early.
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // LocalDataSource is looked up with no qualifier and no parameters and must be declared in
        // a loaded module.
        return new RemoteRepository(scope.get(Reflection.getOrCreateKotlinClass(LocalDataSource.class), null, null));
    }
}
