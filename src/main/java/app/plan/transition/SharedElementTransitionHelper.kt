/*
 * Launches PlanDetailActivity from a plan list with a shared-element scene transition. When the
 * user comes back, it scrolls the list to the launched item and lines the return animation up with
 * that item's thumbnail. startPlanDetailTransition stores the list in the recyclerView field and
 * records the index, transition name and drawable in SharedTransitionState. prepareEnterTransition
 * or scrollAndResetTransition must run afterwards; each acts only while that field is set and
 * clears it once done. Exit callbacks and listeners are registered on the activity and removed
 * again when the transition ends or is cancelled.
 */
package app.plan.transition

import android.annotation.TargetApi
import android.app.ActivityOptions
import android.os.Build
import android.transition.Transition
import android.util.Pair
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import listener.SharedTransitionListener
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.getViewInfo
import org.zalrivan.morningdew.ext.showContextToast
import org.zalrivan.morningdew.plan.PlanDetailActivity
import org.zalrivan.morningdew.plan.transition.MediaSharedElementCallback
import org.zalrivan.morningdew.util.ApiLevelChecker
import ui.util.isNetworkConnected

class SharedElementTransitionHelper(
    val activity: FragmentActivity?,
    private var fragment: Fragment
) {

    /**
     * Set only by startPlanDetailTransition; a non-null value means a return from the detail
     * screen is still to be handled.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Looked up once at construction and null when activity is null; it becomes the first view of
     * the scene-transition pair.
     */
    private var headerView: View? = activity?.findViewById(R.id.mainContent)

    /**
     * Scrolls the receiver list to newPosition, but decides how from the stored recyclerView
     * field, so nothing happens unless that field is set with a LinearLayoutManager. When the list
     * shows its first item completely, a plain scroll is used; otherwise the offset is applied
     * only if the launched item sits too low.
     */
    private fun RecyclerView?.scrollItemIntoView(newPosition: Int) {
        val view = this
        if (view != null &&
            recyclerView != null &&
            recyclerView?.layoutManager is LinearLayoutManager
        ) {
            val linearLayoutManager = recyclerView?.layoutManager as LinearLayoutManager
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                view.scrollToPosition(newPosition)
            } else {
                val currentView = recyclerView?.findViewHolderForAdapterPosition(SharedTransitionState.planIndex)?.itemView
                // If the launched item is no longer bound to a holder, no scroll happens at all.
                if (currentView != null) {
                    val loc = IntArray(2)
                    currentView.getLocationOnScreen(loc)
                    // The offset is applied only when the item's bottom edge plus 56 dp lies
                    // beyond the app screen height.
                    if (currentView.height + loc[1] + SizeUtils.dp2px(56f) > ScreenUtils.getAppScreenHeight()) {
                        // For example, with a view height of 1000, item y 700, item height 200 and
                        // 56 dp giving 150, offsetY = 1000 - 900 - 150 = -50.
                        val offsetY = view.height - (currentView.y + currentView.height) - SizeUtils.dp2px(56f)
                        if (view.layoutManager is LinearLayoutManager) {
                            (view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(newPosition, offsetY.toInt())
                        }
                    }
                }
            }
        }
    }

    fun prepareEnterTransition(recyclerView: RecyclerView?, newPosition: Int) {
        // with makes the parameter the receiver of scrollItemIntoView, while the nested lets read
        // the stored field instead.
        with(recyclerView) {
            scrollItemIntoView(newPosition)
            this@SharedElementTransitionHelper.recyclerView?.let { theRecyclerView ->
                activity?.let { theActivity ->
                    theRecyclerView.scrollToPosition(SharedTransitionState.planIndex)
                    // Below API 21 and on tablets no shared-element return is set up, and the
                    // field is simply cleared.
                    if (Build.VERSION.SDK_INT >= 21 &&
                        !App.sApp.isTablet) {
                        val callback = MediaSharedElementCallback()
                        // A one-shot listener: on end or on cancel it removes itself and the exit
                        // callback, so neither outlives this return.
                        val onEndListener = object : SharedTransitionListener() {
                            @TargetApi(21)
                            private fun clearSharedTransition() {
                                activity?.let { theActivity ->
                                    theActivity.window.sharedElementExitTransition.removeListener(this)
                                    theActivity.setExitSharedElementCallback(null as androidx.core.app.SharedElementCallback?)
                                }
                            }

                            override fun onTransitionCancel(transition: Transition) {
                                clearSharedTransition()
                            }

                            override fun onTransitionEnd(transition: Transition) {
                                clearSharedTransition()
                            }
                        }

                        theActivity.setExitSharedElementCallback(callback)
                        theActivity.window.sharedElementExitTransition.addListener(onEndListener)
                        // The transition is postponed because the shared element view can only be
                        // found once the list is laid out at the next pre-draw.
                        theActivity.postponeEnterTransition()
                        theRecyclerView.viewTreeObserver.addOnPreDrawListener(object :
                            ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                // Removed first so that this body runs for a single frame only.
                                this@SharedElementTransitionHelper.recyclerView?.viewTreeObserver?.removeOnPreDrawListener(this)
                                val view = this@SharedElementTransitionHelper.recyclerView?.findViewHolderForAdapterPosition(SharedTransitionState.planIndex)

                                // With the item bound, its thumbnail becomes the shared element
                                // and drawing proceeds. Otherwise the callback is dropped so no
                                // element is mapped, the transition still starts so the screen
                                // does not stay postponed, and returning false skips this frame.
                                if (view != null) {
                                    val sharedElementImageView: View = view.itemView.findViewById(R.id.iv_thumbnail)
                                    callback.setSharedElements(sharedElementImageView)

                                    theActivity.startPostponedEnterTransition()
                                    this@SharedElementTransitionHelper.recyclerView = null
                                    return true
                                }
                                theActivity.setExitSharedElementCallback(null as androidx.core.app.SharedElementCallback?)
                                theActivity.startPostponedEnterTransition()
                                return false
                            }
                        })
                    } else {
                        this@SharedElementTransitionHelper.recyclerView = null
                    }
                }
            }
        }
    }

    fun scrollAndResetTransition(recyclerView: RecyclerView?, newPosition: Int) {
        // Skipped entirely when return transitions are unsupported, which leaves the field set; no
        // callbacks are installed on this path.
        if (ApiLevelChecker.isReturnTransitionSupported()) {
            with(recyclerView) {
                scrollItemIntoView(newPosition)
                this@SharedElementTransitionHelper.recyclerView?.scrollToPosition(SharedTransitionState.planIndex)
                this@SharedElementTransitionHelper.recyclerView = null
            }
        }
    }

    fun startPlanDetailTransition(
        parentRecyclerView: RecyclerView,
        planList: List<Plan>,
        transitionView: View,
        position: Int
    ) {
        // Without a network connection only a toast is shown and no state is recorded.
        if (isNetworkConnected(App.sApp)) {
            this.recyclerView = parentRecyclerView
            SharedTransitionState.planIndex = position
            // transitionView must be an ImageView, otherwise this cast throws.
            val imageView = transitionView as ImageView
            SharedTransitionState.drawable = imageView.drawable
            if (ApiLevelChecker.isSceneTransitionSupported()) {
                SharedTransitionState.planId = imageView.transitionName
                // activity must be non-null here. On phones the image must have a transition name;
                // tablets pair headerView with an empty name instead.
                PlanDetailActivity.startForResult(
                    activity!!,
                    fragment,
                    planList,
                    transitionView.getViewInfo(),
                    position,
                    ActivityOptions.makeSceneTransitionAnimation(
                        activity,
                        Pair<View, String>(
                            headerView,
                            if (!App.sApp.isTablet) imageView.transitionName!! else ""
                        )
                    ).toBundle()
                )
            } else {
                // Null options mean an ordinary launch without a scene animation.
                PlanDetailActivity.startForResult(
                    activity!!,
                    fragment,
                    planList,
                    transitionView.getViewInfo(),
                    position,
                    null
                )
            }
        } else {
            activity?.showContextToast(R.string.ecc_toast_no_available_net)
        }
    }
}
