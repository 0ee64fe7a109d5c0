/*
 * Builds the feedback view model for a view-model definition, handing it the UserRepository
 * resolved from the scope supplied by the container; the definition parameters are checked but
 * unused.
 */
package app.di;

import com.jy.cailing.ldx.vm.FeedbackViewModel;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import app.repository.UserRepository;

public final class FeedbackViewModelCreator extends Lambda<FeedbackViewModel> implements Function2<Scope, DefinitionParameters, FeedbackViewModel> {
    public static final FeedbackViewModelCreator INSTANCE = new FeedbackViewModelCreator();

    public FeedbackViewModelCreator() {
        super(2);
    }


    @Override
    public final FeedbackViewModel invoke(Scope scope, DefinitionParameters it) {
        // Null checks run first, so a missing scope or parameters object fails before the
        // repository lookup.
        Intrinsics.checkNotNullParameter(scope, "$this$viewModel");
        Intrinsics.checkNotNullParameter(it, "it");
        // UserRepository is resolved without qualifier or parameters, so a loaded module must
        // declare that exact type.
        return new FeedbackViewModel(scope.get(Reflection.getOrCreateKotlinClass(UserRepository.class), null, null));
    }
}
