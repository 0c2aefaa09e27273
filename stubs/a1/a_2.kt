// Stand-in for an unidentified no-argument ViewPump interceptor (obfuscated a1.a_2) that App.onCreate
// adds before ScreenAdaptInterceptor: it passes every inflation on unchanged.
package a1

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class a_2 : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult = chain.proceed(chain.request())
}
