/*
 * Builds the splash view model for a view-model definition, handing it the RemoteRepository
 * resolved from the scope supplied by the container; the definition parameters are checked but
 * unused.
 */
package app.di;

import com.jy.cailing.ldx.vm.SplashViewModel;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.RemoteRepository;

public final class SplashViewModelCreator extends Lambda<SplashViewModel> implements Function2<Scope, DefinitionParameters, SplashViewModel> {
    public static final SplashViewModelCreator INSTANCE = new SplashViewModelCreator();

    public SplashViewModelCreator() {
        super(2);
    }


    @Override
    public final SplashViewModel invoke(Scope scope, DefinitionParameters it) {
        // A null scope or parameters object throws here, before the repository lookup happens.
        Intrinsics.checkNotNullParameter(scope, "$this$viewModel");
        Intrinsics.checkNotNullParameter(it, "it");
        // RemoteRepository is resolved without qualifier or parameters, so a loaded module must
        // declare it.
        return new SplashViewModel(scope.get(Reflection.getOrCreateKotlinClass(RemoteRepository.class), null, null));
    }
}
