package app.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import app.transaction.BlockChainLiveData
import app.transaction.FileLiveData
import app.transaction.FlagLiveData
import app.transaction.KeyLiveData
import app.transaction.KeyValueMapLiveData
import app.transaction.NetworkLiveData
import app.transaction.PeerGroupLiveData
import app.transaction.ProgressLiveData
import app.transaction.ProgressViewModel
import app.transaction.ResultLiveData
import app.transaction.SyncProgressLiveData
import app.transaction.WalletFilesLiveData
import app.transaction.WalletListLiveData

/**
 * Every definition here is a singleton, so all injection points share one instance per type.
 */
internal val SharedKoinModule = module {
    single { NetworkLiveData() }
    single { FlagLiveData() }
    single { WalletFilesLiveData() }
    single { WalletListLiveData() }
    single { KeyValueMapLiveData() }
    single { SyncProgressLiveData() }
    single { FileLiveData() }
    single(definition = DefaultServiceFactory)
    single(definition = DefaultStoreFactory)
    single { BlockChainLiveData() }
    single { PeerGroupLiveData() }
    single { KeyLiveData() }
    single { ResultLiveData() }
    single { ProgressLiveData() }
    // get() resolves the constructor argument by type from these definitions.
    viewModel { ProgressViewModel(get()) }
}
