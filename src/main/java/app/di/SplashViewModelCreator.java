package app.di;

import com.jy.cailing.ldx.vm.SplashViewModel;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uab78;
import ua9ee.ua912.uab8a.uabb8_2;
import ua9ee.ua912.uacd9.uabb3;

import uac6a.uaca9.uacd9.ua9ed.uaccb;

import app.repository.RemoteRepository;

/**
 * Builds a SplashViewModel from the RemoteRepository looked up through the first argument. The
 * second argument is used only in the check below.
 */
public final class SplashViewModelCreator extends ua9ed_2<SplashViewModel> implements uabb3<uaccb, uac6a.uaca9.uacd9.uacac.uaccb, SplashViewModel> {
    public static final SplashViewModelCreator INSTANCE = new SplashViewModelCreator();

    public SplashViewModelCreator() {
        super(2);
    }


    @Override
    public final SplashViewModel invoke(uaccb $this$viewModel, uac6a.uaca9.uacd9.uacac.uaccb it) {
        uabb8_2.ꧮ($this$viewModel, "$this$viewModel");
        uabb8_2.ꧮ(it, "it");
        // RemoteRepository must be registered, as ServiceModuleDef does, or this lookup cannot
        // supply it.
        return new SplashViewModel((RemoteRepository) $this$viewModel.ꭘ(uab78.격(RemoteRepository.class), null, null));
    }
}
