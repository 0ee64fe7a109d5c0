package app.di;

import com.jy.cailing.ldx.vm.MainViewModel;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uab78;
import ua9ee.ua912.uab8a.uabb8_2;
import ua9ee.ua912.uacd9.uabb3;

import uac6a.uaca9.uacd9.ua9ed.uaccb;

import app.repository.MainRepository;

/**
 * Builds a MainViewModel from the MainRepository looked up through the first argument. The second
 * argument is used only in the check below.
 */
public final class MainViewModelCreator extends ua9ed_2<MainViewModel> implements uabb3<uaccb, uac6a.uaca9.uacd9.uacac.uaccb, MainViewModel> {
    public static final MainViewModelCreator INSTANCE = new MainViewModelCreator();

    public MainViewModelCreator() {
        super(2);
    }


    @Override
    public final MainViewModel invoke(uaccb $this$viewModel, uac6a.uaca9.uacd9.uacac.uaccb it) {
        uabb8_2.ꧮ($this$viewModel, "$this$viewModel");
        uabb8_2.ꧮ(it, "it");
        // MainRepository must be registered, as ServiceModuleDef does, or this lookup cannot
        // supply it.
        return new MainViewModel((MainRepository) $this$viewModel.ꭘ(uab78.격(MainRepository.class), null, null));
    }
}
