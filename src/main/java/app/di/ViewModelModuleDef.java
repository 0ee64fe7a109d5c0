/*
 * Fills a dependency module with three view models, each a factory definition, so every request
 * builds a new instance. Each is then flagged as a view model for the Android view-model
 * integration. Their creators resolve repositories from the scope: feedback takes UserRepository,
 * splash takes RemoteRepository and main takes MainRepository. Those are declared by the service
 * module, so that module must be loaded as well, or resolution fails.
 */
package app.di;

import com.jy.cailing.ldx.vm.FeedbackViewModel;
import com.jy.cailing.ldx.vm.MainViewModel;
import com.jy.cailing.ldx.vm.SplashViewModel;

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

public final class ViewModelModuleDef extends Lambda implements Function1 {
    public static final ViewModelModuleDef INSTANCE = new ViewModelModuleDef();

    public ViewModelModuleDef() {
        super(1);
    }


    @Override
    public Object invoke(Object o) {
        // The cast to Module is unchecked, so passing any other object throws ClassCastException.
        register((Module) o);
        return Unit.INSTANCE;
    }


    // Registers the feedback, splash and main view models as factory definitions.
    public final void register(Module module) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(module, "$this$module");
        FeedbackViewModelCreator feedbackCreator = FeedbackViewModelCreator.INSTANCE;
        DefinitionFactory definitionFactory = DefinitionFactory.INSTANCE;
        // Unlike the repositories' single kind, the factory kind gives a new view model on each
        // resolution.
        Kind kind = Kind.Factory;
        BeanDefinition feedbackDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(FeedbackViewModel.class));
        feedbackDefinition.setDefinition(feedbackCreator);
        feedbackDefinition.setKind(kind);
        // Both option flags are false, so the definition is built lazily and may not replace
        // another definition for the same class.
        module.declareDefinition(feedbackDefinition, new Options(false, false));
        // Each definition is flagged as a view model straight after it is declared; without this
        // call it is only a plain factory.
        ModuleExtKt.setIsViewModel(feedbackDefinition);
        SplashViewModelCreator splashCreator = SplashViewModelCreator.INSTANCE;
        BeanDefinition splashDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(SplashViewModel.class));
        splashDefinition.setDefinition(splashCreator);
        splashDefinition.setKind(kind);
        module.declareDefinition(splashDefinition, new Options(false, false));
        ModuleExtKt.setIsViewModel(splashDefinition);
        MainViewModelCreator mainCreator = MainViewModelCreator.INSTANCE;
        BeanDefinition mainDefinition = new BeanDefinition<>(null, null,
                Reflection.getOrCreateKotlinClass(MainViewModel.class));
        mainDefinition.setDefinition(mainCreator);
        mainDefinition.setKind(kind);
        module.declareDefinition(mainDefinition, new Options(false, false));
        ModuleExtKt.setIsViewModel(mainDefinition);
    }
}
