/*
 * Builds the user repository for a single definition, wrapping the local data source resolved from
 * the scope supplied by the container; the definition parameters are checked but unused.
 */
package app.di;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.UserRepository;
import app.repository.local.LocalDataSource;

public final class UserRepositoryCreator extends Lambda<UserRepository> implements Function2<Scope, DefinitionParameters, UserRepository> {
    public static final UserRepositoryCreator INSTANCE = new UserRepositoryCreator();

    public UserRepositoryCreator() {
        super(2);
    }


    @Override
    public final UserRepository invoke(Scope scope, DefinitionParameters it) {
        // Null checks run before resolution, so a missing scope fails before LocalDataSource is
        // looked up.
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // LocalDataSource is fetched with no qualifier and no parameters; it must be declared in a
        // loaded module.
        return new UserRepository(scope.get(Reflection.getOrCreateKotlinClass(LocalDataSource.class), null, null));
    }
}
