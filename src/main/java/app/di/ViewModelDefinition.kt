/*
 * Koin definition that assembles a ProgressViewModel from twelve LiveData holders, each resolved
 * from the same scope. Every lookup goes by class alone, with no qualifier and no parameters, so
 * each type must be declared in a module loaded at startup or resolution fails. The definition's
 * own parameters are never read.
 */
package app.di

import app.transaction.BlockChainLiveData
import app.transaction.BlockHeightLiveData
import app.transaction.FileLiveData
import app.transaction.FlagLiveData
import app.transaction.KeyLiveData
import app.transaction.KeyValueMapLiveData
import app.transaction.MapLiveData
import app.transaction.NetworkLiveData
import app.transaction.PeerGroupLiveData
import app.transaction.ProgressViewModel
import app.transaction.SyncProgressLiveData
import app.transaction.WalletFilesLiveData
import app.transaction.WalletListLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Being a Function2 of Scope and DefinitionParameters, this object can be passed wherever Koin
 * expects a definition lambda.
 */
object ViewModelDefinition :
    Function2<Scope, DefinitionParameters, ProgressViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProgressViewModel {
        // Whether each lookup yields a shared or a fresh instance depends on how that type was
        // declared, not on this code.
        val networkLiveData = scope.get<NetworkLiveData>(NetworkLiveData::class, null, null)
        val flagLiveData = scope.get<FlagLiveData>(FlagLiveData::class, null, null)
        val walletFilesLiveData = scope.get<WalletFilesLiveData>(WalletFilesLiveData::class, null, null)
        val walletListLiveData = scope.get<WalletListLiveData>(WalletListLiveData::class, null, null)
        val keyValueMapLiveData = scope.get<KeyValueMapLiveData>(KeyValueMapLiveData::class, null, null)
        val syncProgressLiveData = scope.get<SyncProgressLiveData>(SyncProgressLiveData::class, null, null)
        val fileLiveData = scope.get<FileLiveData>(FileLiveData::class, null, null)
        val blockHeightLiveData = scope.get<BlockHeightLiveData>(BlockHeightLiveData::class, null, null)
        val mapLiveData = scope.get<MapLiveData>(MapLiveData::class, null, null)
        val blockChainLiveData = scope.get<BlockChainLiveData>(BlockChainLiveData::class, null, null)
        val peerGroupLiveData = scope.get<PeerGroupLiveData>(PeerGroupLiveData::class, null, null)
        val keyLiveData = scope.get<KeyLiveData>(KeyLiveData::class, null, null)

        // Arguments are passed positionally, so this order, network first and key last, must match
        // the ProgressViewModel constructor exactly.
        return ProgressViewModel( networkLiveData,
            flagLiveData, walletFilesLiveData, walletListLiveData, keyValueMapLiveData,
            syncProgressLiveData, fileLiveData, blockHeightLiveData, mapLiveData,
            blockChainLiveData, peerGroupLiveData, keyLiveData)
    }
}
