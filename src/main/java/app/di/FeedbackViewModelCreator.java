package app.di;

import com.jy.cailing.ldx.vm.FeedbackViewModel;

import ua9ee.ua912.uab8a.ua9ed_2;
import ua9ee.ua912.uab8a.uab78;
import ua9ee.ua912.uab8a.uabb8_2;
import ua9ee.ua912.uacd9.uabb3;

import uac6a.uaca9.uacd9.ua9ed.uaccb;

import app.repository.UserRepository;

/**
 * Builds a FeedbackViewModel from the UserRepository looked up through the first argument. The
 * second argument is used only in the check below.
 */
public final class FeedbackViewModelCreator extends ua9ed_2<FeedbackViewModel> implements uabb3<uaccb, uac6a.uaca9.uacd9.uacac.uaccb, FeedbackViewModel> {
    public static final FeedbackViewModelCreator INSTANCE = new FeedbackViewModelCreator();

    public FeedbackViewModelCreator() {
        super(2);
    }


    @Override
    public final FeedbackViewModel invoke(uaccb $this$viewModel, uac6a.uaca9.uacd9.uacac.uaccb it) {
        uabb8_2.ꧮ($this$viewModel, "$this$viewModel");
        uabb8_2.ꧮ(it, "it");
        // UserRepository must be registered, as ServiceModuleDef does, or this lookup cannot
        // supply it.
        return new FeedbackViewModel((UserRepository) $this$viewModel.ꭘ(uab78.격(UserRepository.class), null, null));
    }
}
