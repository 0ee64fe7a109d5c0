/*
 * Builds the main view model for a view-model definition, giving it the MainRepository resolved
 * from the scope supplied by the container; the definition parameters are checked but otherwise
 * ignored.
 */
package app.di;

import com.jy.cailing.ldx.vm.MainViewModel;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.MainRepository;

public final class MainViewModelCreator extends Lambda<MainViewModel> implements Function2<Scope, DefinitionParameters, MainViewModel> {
    public static final MainViewModelCreator INSTANCE = new MainViewModelCreator();

    public MainViewModelCreator() {
        super(2);
    }


    @Override
    public final MainViewModel invoke(Scope scope, DefinitionParameters it) {
        // A null scope or parameters object throws here, before MainRepository is looked up.
        Intrinsics.checkNotNullParameter(scope, "$this$viewModel");
        Intrinsics.checkNotNullParameter(it, "it");
        // MainRepository is resolved without qualifier or parameters, so this fails unless a
        // loaded module declares it.
        return new MainViewModel(scope.get(Reflection.getOrCreateKotlinClass(MainRepository.class), null, null));
    }
}
