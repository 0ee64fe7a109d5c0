/*
 * Builds the local data source for a single definition; it needs nothing from the scope, so it is
 * the leaf that the repositories depend on.
 */
package app.di;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.local.LocalDataSource;

public final class LocalDataSourceCreator extends Lambda<LocalDataSource> implements Function2<Scope, DefinitionParameters, LocalDataSource> {
    public static final LocalDataSourceCreator INSTANCE = new LocalDataSourceCreator();

    public LocalDataSourceCreator() {
        super(2);
    }


    @Override
    public final LocalDataSource invoke(Scope scope, DefinitionParameters it) {
        // Both arguments are still null-checked even though neither is used to build the result.
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new instance is created on each call; sharing comes from the definition's single kind.
        return new LocalDataSource();
    }
}
