/*
 * Fetches update info from the repository off the main thread and publishes a successful result
 * through updateLiveData; any other outcome only shows a toast.
 */
package com.jy.cailing.ldx.vm

import androidx.lifecycle.MutableLiveData
import com.jljz.ok.utils.ToastUtils
import com.jy.cailing.ldx.bean.UpdateBean
import com.jy.cailing.ldx.bean.UpdateRequest
import com.jy.cailing.ldx.bean.base.ResultData
import app.repository.MainRepository
import com.jy.cailing.ldx.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(private val mainRepository: MainRepository) : BaseViewModel() {

    val updateLiveData:MutableLiveData<UpdateBean> = MutableLiveData()
    fun getMainUpdate(body: UpdateRequest) = launchUI {
        // The repository call runs on the IO dispatcher, and withContext resumes in launchUI's
        // main-thread context when it returns.
        val data = withContext(Dispatchers.IO) {
            mainRepository.getUpdate(body)
        }
        data.run {
            when (this) {
                is ResultData.Success -> {
                    // Setting value directly is allowed because the coroutine is back on the main
                    // thread.
                    updateLiveData.value=this.data
                }
                else -> {
                    ToastUtils.showShort("您已是最新版本")
                }
            }
        }
    }


}
