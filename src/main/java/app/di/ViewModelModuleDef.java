package app.di;

import com.jy.cailing.ldx.vm.FeedbackViewModel;
import com.jy.cailing.ldx.vm.MainViewModel;
import com.jy.cailing.ldx.vm.SplashViewModel;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uab78;
import ua9ee.ua912.uacd9.uabb8_2;
import ua9ee.uac6e;

import uac6a.uaca9.uacd9.uab58.uab58_2;
import uac6a.uaca9.uacd9.uab58.uab8a_2;
import uac6a.uaca9.uacd9.uab58.uacd9_2;
import uac6a.uaca9.uacd9.uac6a.uaccb;

public final class ViewModelModuleDef extends ua9ed_2 implements uabb8_2 {
    public static final ViewModelModuleDef INSTANCE = new ViewModelModuleDef();

    public ViewModelModuleDef() {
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


    // Registers the feedback, splash and main view models as factory definitions.
    public final void register(uaccb $this$module) {
        ua9ee.ua912.uab8a.uabb8_2.ꧮ($this$module, "$this$module");
        FeedbackViewModelCreator feedbackCreator = FeedbackViewModelCreator.INSTANCE;
        uacd9_2 rootScope = uacd9_2.곋;
        // All three definitions share the Factory kind, so changing it here changes every view
        // model entry.
        uab8a_2 kind = uab8a_2.Factory;
        // Each definition is keyed by its view model class, and its creator supplies the instance
        // along with that instance's dependencies.
        uac6a.uaca9.uacd9.uab58.uaca9_2 feedbackDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(FeedbackViewModel.class));
        feedbackDefinition.걈(feedbackCreator);
        feedbackDefinition.ꨚ(kind);
        $this$module.곋(feedbackDefinition, new uab58_2(false, false, 1, null));
        // Each view model definition gets this extra call after it is added to the module. The
        // Single definitions in ServiceModuleDef do not, so a new view model entry should repeat
        // it.
        uac6a.uaca9.uaca9.uaccb.uacd9.uaccb.곋(feedbackDefinition);
        SplashViewModelCreator splashCreator = SplashViewModelCreator.INSTANCE;
        uac6a.uaca9.uacd9.uab58.uaca9_2 splashDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(SplashViewModel.class));
        splashDefinition.걈(splashCreator);
        splashDefinition.ꨚ(kind);
        $this$module.곋(splashDefinition, new uab58_2(false, false, 1, null));
        uac6a.uaca9.uaca9.uaccb.uacd9.uaccb.곋(splashDefinition);
        MainViewModelCreator mainCreator = MainViewModelCreator.INSTANCE;
        uac6a.uaca9.uacd9.uab58.uaca9_2 mainDefinition = new uac6a.uaca9.uacd9.uab58.uaca9_2<>(null, null,
                uab78.격(MainViewModel.class));
        mainDefinition.걈(mainCreator);
        mainDefinition.ꨚ(kind);
        $this$module.곋(mainDefinition, new uab58_2(false, false, 1, null));
        uac6a.uaca9.uaca9.uaccb.uacd9.uaccb.곋(mainDefinition);
    }
}
