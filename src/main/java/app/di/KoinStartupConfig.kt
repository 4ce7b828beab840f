/*
 * Startup callback for a KoinApplication that registers the application as the Android context,
 * then loads the shared module and a module built from AppKoinModule.
 */
package app.di

import app.brilenor.embitwallet.MyApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.module

class KoinStartupConfig(private val application: MyApplication) :
    Function1<KoinApplication, Unit> {

    override fun invoke(koinApplication: KoinApplication) {

        // Definitions such as NetworkLiveDataDefinition read this context through
        // scope.androidContext().
        koinApplication.androidContext(this@KoinStartupConfig.application)

        koinApplication.modules(
            SharedKoinModule,
            module(moduleDeclaration = AppKoinModule(this@KoinStartupConfig.application))
        )
    }
}
