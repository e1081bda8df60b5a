/*
 * Drives the drama SDK through its service under Robolectric: init and start, a subscriber on the
 * bus, a favourite and a like on drama 7100001, then three reads of that drama and one of an
 * unknown id. Each read goes through answer(), which prints either the error code and message or a
 * summary built by the caller.
 */
package djx

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.proguard.bg.a
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The drama SDK's caller: favourite and like post aj.f / aj.g actions on the bus; feeds answer h.c / h.e / h.h. */
@RunWith(RobolectricTestRunner::class)
class DjxExample {
    /**
     * show turns the data into the printed text, so each call site picks its own summary while
     * errors print the same way.
     */
    private fun <T> answer(what: String, show: (T) -> Any?) = object : IDJXService.IDJXCallback<T> {
        override fun onError(code: Int, msg: String) = println("$what: error $code $msg")
        override fun onSuccess(data: T, others: DJXOthers) = println("$what: ${show(data)}")
    }

    @Test
    fun run() {
        DJXSdk.init(RuntimeEnvironment.getApplication(), "SDK_Setting.json", DJXSdkConfig.Builder().build())
        DJXSdk.start { ok, msg -> println("start $ok $msg") }
        a.register { println("bus: $it") }
        val service = DJXSdk.service()
        service.favorDrama(7100001L, true, null)
        service.likeEpisode(7100001L, 3, true, null)
        // get(2) is the third episode, the one liked just above.
        service.requestDramaFeed(7100001L, answer("feed") { rsp ->
            "${rsp.b?.title}: ${rsp.d().size} episodes, episode 3 liked ${rsp.a?.get(2)?.isLiked}, locked ${rsp.a?.get(2)?.isLocked}"
        })
        service.requestLikedEpisodes(7100001L, answer("liked") { it.d() })
        service.requestFavorState(7100001L, answer("favour") { "favor ${it.d().favor}, count ${it.d().favoriteCount}" })
        service.requestDramaFeed(1L, answer("feed of an unknown drama") { it.d() })
    }
}
