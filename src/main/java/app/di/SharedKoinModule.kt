/*
 * Koin module that registers the app's shared LiveData holders as singletons, plus one view model.
 * Each single definition yields one instance per Koin container, created when it is first
 * requested. As a result, every component that injects a given type, such as FlagLiveData,
 * observes the same object.
 */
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

internal val SharedKoinModule = module {
    single(definition = NetworkLiveDataDefinition)
    single(definition = FlagLiveDataDefinition)
    single(definition = WalletFilesLiveDataFactory)
    single(definition = WalletListLiveDataFactory)
    single(definition = KeyValueMapLiveDataFactory)
    single(definition = SyncProgressLiveDataFactory)
    single(definition = FileLiveDataFactory)
    // These two factories return a new instance on every call, so declaring them with single is
    // what makes them shared.
    single(definition = BlockHeightLiveDataFactory)
    single(definition = MapLiveDataFactory)
    single(definition = BlockChainLiveDataDefinition)
    single(definition = PeerGroupLiveDataDefinition)
    single(definition = KeyLiveDataDefinition)
    single(definition = ResultLiveDataDefinition)
    single(definition = ProgressLiveDataDefinition)
    // ViewModelDefinition resolves the constructor arguments by type from these definitions.
    viewModel(definition = ViewModelDefinition)
}
