/*
 * Shows and edits the profile of the user held by UserContext: first and last name, gender,
 * birthday, email, city and avatar. initView wires the click handlers, the progress dialog and the
 * screen spacing, and initData fills the fields from the stored user and then watches them so that
 * any later edit enables Save. Gender and birthday live in fields and change only through their
 * dialogs, while an image path from PictureCropper marks a pending avatar. saveProfile sends the
 * edited user as an encrypted form field, and on status 200 writes the same edits back into the
 * stored user and saves it.
 */
package org.zalrivan.morningdew.user

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.picturecropper.PictureCropper
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.blankj.utilcode.util.EncodeUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding2.widget.RxTextView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.zyyoona7.picker.DatePickerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_user_profile.*
import network.subscribeResult
import okhttp3.FormBody
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.GlideApp as AppSessionHelper
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.decryptByPublicKey2
import org.zalrivan.morningdew.ext.encryptAes
import org.zalrivan.morningdew.ext.formatDate
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.loadImageFromApp
import org.zalrivan.morningdew.ext.setOnClickListeners
import org.zalrivan.morningdew.ext.showFragmentToast
import org.zalrivan.morningdew.ext.showFragmentToastText
import org.zalrivan.morningdew.popup.ChooseAvatarPopup
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.utils.UserHelper
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.GsonHolder
import org.zalrivan.morningdew.util.KeyboardUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.adapt.SpacingAdapter
import org.lorsavan.screenadapt.adapt.PaddingAdjuster as UserPaddingAdapter
import ui.util.dpToPx
import ui.util.isNetworkConnected
import ui.util.pxToDp

class UserProfileFragment : BaseFragment() {

    /**
     * Created once, in the first initData call; its callback hands back the path of the cropped
     * image.
     */
    private var pictureCropper: PictureCropper? = null

    /**
     * A non-empty value means a new avatar is waiting to be uploaded; resetFields clears it.
     */
    private var imagePath: String? = null

    /**
     * Birthday in epoch milliseconds, copied from the stored user in initData and replaced by the
     * date dialog.
     */
    private var birthday: Long = 0L

    /**
     * Gender code: 0, 1 and 2 map to the secret, male and female strings in genderText.
     */
    private var gender: Int = 0

    /**
     * Set in initView, so saveProfile must not run before initView has run.
     */
    lateinit var progressDialog: MaterialDialog

    private var avatarPopup: ChooseAvatarPopup? = null

    /**
     * Held so that initData can dispose the previous subscription before it subscribes again.
     */
    private var inputChanges: Disposable? = null

    /**
     * Comes from the activity layout, not from this fragment; it is only shown or hidden on
     * tablets.
     */
    private var maskView: View? = null

    private var avatarView: ImageView? = null

    /**
     * Runs after a successful save, and when Save is pressed with nothing changed. It clears the
     * pending avatar, disables Save and restores the names from the stored user. On phones it also
     * leaves the screen.
     */
    private fun resetFields() {
        imagePath = null
        setSaveButtonEnabled(false)
        val user = UserContext.getInstance().user
        et_first_name.setText(user.firstName)
        et_last_name.setText(user.lastName)
        v_focus.requestFocus()
        // The label refresh is posted so that it runs after the new text and the focus change have
        // been applied.
        v_focus.post {
            til_first_name?.updateLabelState()
            til_last_name?.updateLabelState()
        }
        if (!isPad) {
            activity?.onBackPressed()
        }
    }

    /**
     * Any code other than 0, 1 or 2 yields an empty string.
     */
    private fun genderText(gender: Int) : String {
        return when(gender) {
            0 -> {
                getString(R.string.user_gender_secret)
            }
            1 -> {
                getString(R.string.user_gender_male)
            }
            2 -> {
                getString(R.string.user_gender_female)
            }
            else -> ""
        }
    }

    /**
     * Uses the same rules as saveProfile. If both name fields are empty, the stored names stand
     * in, so clearing both names alone does not count as a change.
     */
    private fun hasProfileChanged(): Boolean {
        if (!imagePath.isNullOrEmpty()) return true

        val user = UserContext.getInstance().user
        var firstname = et_first_name.text.toString()
        var lastname = et_last_name.text.toString()
        if (firstname.isEmpty() && lastname.isEmpty()) {
            firstname = user.firstName
            lastname = user.lastName
        }
        val gender = gender
        val birthday = birthday
        val city = et_country.text.toString()
        val email = et_email.text.toString()
        return firstname != user.firstName
                || lastname != user.lastName
                || gender != user.gender
                || birthday != user.birthday
                || city != user.city
                || email != user.email
    }

    /**
     * Keeps the local button and the MainActivity view model in step, so that a Save control
     * outside this fragment mirrors the same state.
     */
    private fun setSaveButtonEnabled(enabled: Boolean) {
        tv_save?.isEnabled = enabled
        if (activity is MainActivity) {
            (activity as MainActivity).viewModel.updateSaveEnabled(enabled)
        }
    }

    private fun saveProfile() {
        // The network check is skipped when the fragment has no context.
        context?.let {
            if (!isNetworkConnected(it)) {
                showFragmentToast(R.string.network_unable_tip)
                return
            }
        }
        val user = UserContext.getInstance().user
        var firstname = et_first_name.text.toString()
        var lastname = et_last_name.text.toString()
        if (firstname.isEmpty() && lastname.isEmpty()) {
            firstname = user.firstName
            lastname = user.lastName
        }
        val gender = gender
        val birthday = birthday
        val city = et_country.text.toString()
        val email = et_email.text.toString()
        val imagePath = imagePath
        // If nothing differs from the stored user, no request is made and the form is just reset.
        if (imagePath.isNullOrEmpty()
            && firstname == user.firstName
            && lastname == user.lastName
            && gender == user.gender
            && birthday == user.birthday
            && city == user.city
            && email == user.email
        ) {
            resetFields()
            return
        }
        val userId = UserContext.getInstance().userId
        // The cropped file is read whole and sent as Base64 text; without a new image the avatar
        // is an empty string.
        val avatarData = if (!imagePath.isNullOrEmpty()) {
            EncodeUtils.base64Encode2String(File(imagePath).readBytes())
        }
        else ""
        val updatedUser = User(
            userId = userId,
            firstName = firstname,
            lastName = lastname,
            email = email,
            avatar = avatarData,
            city = city,
            gender = gender,
            birthday = birthday
        )
        val requestBody = FormBody.Builder().apply {
            val data = GsonHolder.gson.toJson(updatedUser)
            // The user JSON goes through encryptAes and is sent as the single form field named
            // user.
            add("user", data.encryptAes())
        }
        AppClient.apiService.userUpdateAvatar(requestBody.build())
            .autoDisposeWithDialog(this, progressDialog)
            .subscribeResult({
                // Only 200 updates the stored user; 607 shows the server error toast, and any
                // other status does nothing.
                when (it.status) {
                    200 -> {
                        val newUser = GsonHolder.gson.fromJson(
                            it.user?.decryptByPublicKey2(), User::class.java
                        )
                        // The avatar changes only if an image was picked and the reply carries a
                        // non-empty path. That path is relative, so the app's serverUrl is put in
                        // front of it.
                        if (!this.imagePath.isNullOrEmpty() && newUser != null && newUser.avatar.isNotEmpty()) {
                            user.avatar =
                                App.getInstance().serverUrl + newUser.avatar
                        }
                        // The fields are read again when the reply arrives. If both names are
                        // empty, the stored names are kept.
                        val firstnameNew = et_first_name.text.toString()
                        val lastnameNew = et_last_name.text.toString()
                        if (firstnameNew.isNotEmpty() || lastnameNew.isNotEmpty()) {
                            user.firstName = firstnameNew
                            user.lastName = lastnameNew
                        }
                        user.gender = gender
                        user.birthday = birthday
                        user.city = et_country.text.toString()
                        user.email = et_email.text.toString()
                        // If saving locally fails, the error toast shows and the form is not
                        // reset.
                        if (UserContext.getInstance().saveUser(user)) {
                            showFragmentToastText(
                                getString(R.string.user_modify_successful)
                            )
                            resetFields()
                        }
                        else {
                            showFragmentToast(R.string.server_error_tip)
                        }
                    }
                    607 -> {
                        showFragmentToast(R.string.server_error_tip)
                    }
                    else -> {
                    }
                }
            }, {
                showFragmentToast(R.string.server_error_tip)
            })
        // Logged as soon as the request is sent, whatever its outcome.
        GAEventSendUtil.logUserEditProfile()
    }

    private fun showChooseAvatarDialog() {
        // Choice 0 takes a photo and choice 1 picks from the gallery; the result arrives through
        // the PictureCropper callback set in initData.
        avatarPopup = ChooseAvatarPopup(context!!) {
            if (it == 0) {
                pictureCropper!!.takePhoto()
            }
            else if (it == 1) {
                pictureCropper!!.pickImage()
            }
        }
        // The popup is anchored to the avatar view; onConfigurationChanged dismisses it.
        avatarPopup?.showPopupWindow(this.avatarView)
        if (isPad) {
            if (maskView?.visibility != View.VISIBLE) {
                maskView?.visible()
            }
        }
    }

    private fun showChooseDateDialog() {
        val context = context!!
        val chooseDateLayout = LayoutInflater.from(context).inflate(R.layout.picker_layout, null, false)
        val dateView = chooseDateLayout.findViewById<View>(R.id.date_picker) as DatePickerView
        dateView.setShowLabel(false)
        dateView.setShowDivider(false)
        dateView.setTextSize(resources.getDimension(R.dimen.regular_sp))
        dateView.setLineSpacing(16f, true)
        val curYear = Calendar.getInstance().get(Calendar.YEAR)
        // Limits the years to the last 100 up to this year, for example 1925 to 2025 when this
        // year is 2025.
        if (curYear > 100) {
            dateView.setYearRange(curYear - 100, curYear)
        }
        val yearWv = dateView.yearWv
        val monthWv = dateView.monthWv
        val dayWv = dateView.dayWv
        yearWv.setIntegerNeedFormat("%d")
        monthWv.setIntegerNeedFormat("%d")
        // Days are zero-padded, so 7 shows as 07, while years and months show without padding.
        dayWv.setIntegerNeedFormat("%02d")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = birthday
        dateView.setSelectedYear(calendar.get(Calendar.YEAR))
        // Calendar months count from zero, so a March birthday (2) selects 3 on the picker.
        dateView.setSelectedMonth(calendar[Calendar.MONTH] + 1)
        dateView.setSelectedDay(calendar[Calendar.DAY_OF_MONTH])
        if (isPad) {
            maskView?.visible()
        }
        ThemeAlertDialogBuild(context)
            .title(getString(R.string.choose_birthday))
            .customView(chooseDateLayout, false)
            .positiveText(R.string.global_ensure).positiveColorRes(R.color.dialog_button_text_color)
            .negativeText(R.string.global_cancel).negativeColorRes(R.color.dialog_button_text_color)
            .onPositive { _, _ ->
                val date = dateView.selectedDate
                // A null selection leaves the birthday unchanged. Setting the text fires the
                // text-change stream, which enables Save.
                if (date != null) {
                    birthday = date.time
                    et_birthday.setText(birthday.formatDate())
                }
            }
            .show()
    }

    private fun showChooseGenderDialog() {
        val context = context!!
        val chooseGenderLayout = LayoutInflater.from(context).inflate(R.layout.gender_layout, null, false)
        val radioGroup = chooseGenderLayout.findViewById<View>(R.id.radio_group) as RadioGroup
        // A code other than 0, 1 or 2 leaves no radio button checked.
        if (gender == 0) {
            radioGroup.check(R.id.rb_secret)
        }
        else if (gender == 1) {
            radioGroup.check(R.id.rb_male)
        }
        else if (gender == 2) {
            radioGroup.check(R.id.rb_female)
        }
        if (isPad) {
            maskView?.visible()
        }
        ThemeAlertDialogBuild(context)
            .title(R.string.gender)
            .customView(chooseGenderLayout, false)
            .positiveText(R.string.global_ensure).positiveColorRes(R.color.dialog_button_text_color)
            .negativeText(R.string.global_cancel).negativeColorRes(R.color.dialog_button_text_color)
            .autoDismiss(false)
            .onPositive { dialog, _ ->
                when (radioGroup.checkedRadioButtonId) {
                    R.id.rb_female -> {
                        gender = 2
                        et_gender.setText(genderText(2))
                    }
                    R.id.rb_male -> {
                        gender = 1
                        et_gender.setText(genderText(1))
                    }
                    R.id.rb_secret -> {
                        gender = 0
                        et_gender.setText(genderText(0))
                    }
                }
                dialog.dismiss()
            }
            .onNegative { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Only the positive button runs onEnsure; cancel just closes the dialog and the user stays on
     * the screen.
     */
    fun showLeaveConfirmDialog(onEnsure: ()->Unit) {
        ThemeAlertDialogBuild(context!!)
            .content(getString(R.string.profile_exit_tip))
            .positiveText(R.string.global_ensure).positiveColorRes(R.color.dialog_button_text_color)
            .negativeText(R.string.global_cancel).negativeColorRes(R.color.dialog_button_text_color)
            .onPositive { _, _ -> onEnsure() }
            .show()
    }

    /**
     * Save is disabled on both paths before the activity handles back, so that MainActivity's view
     * model is cleared as the screen is left.
     */
    fun onBackPressed() {
        if (hasProfileChanged()) {
            showLeaveConfirmDialog {
                setSaveButtonEnabled(false)
                activity?.onBackPressed()
            }
        }
        else {
            setSaveButtonEnabled(false)
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The inflater is cloned with BaseTheme, so the layout that the base class inflates uses
        // that theme whatever the activity's theme is.
        val contextTheme = ContextThemeWrapper(activity, R.style.BaseTheme)
        val loadInflater = inflater.cloneInContext(contextTheme)
        return super.onCreateView(loadInflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Returns the window to pan mode, the mode used while this fragment is not visible.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Nothing is touched before the view exists. Showing the fragment again switches to resize
        // mode and reloads every field from the stored user, which drops any unsaved edits.
        if (isViewCreated) {
            if (hidden) {
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
            else {
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                initData()
            }
        }
    }

    override val layoutId: Int get() {
        return R.layout.fragment_user_profile
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The popup's anchor position may no longer be valid after a rotation or size change, so
        // it is closed.
        avatarPopup?.dismiss()
    }

    override fun initData() {
        tv_save?.isEnabled = false
        // Without this, each call of initData would add one more subscription to the same fields.
        inputChanges?.dispose()
        if (pictureCropper == null) {
            pictureCropper = PictureCropper(this) {
                if (it != null && avatarView != null) {
                    imagePath = it
                    // Memory and disk caching are both skipped, so the avatar view shows the file
                    // as it is on disk now.
                    AppSessionHelper.with(context!!)
                        .load(it)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatarView!!)
                    setSaveButtonEnabled(true)
                    GAEventSendUtil.logUserSetAvatar()
                }
            }
        }
        // The fields are filled while no subscription is active, so these setText calls do not
        // enable Save.
        val user = UserContext.getInstance().user
        et_first_name.setText(user.firstName)
        et_last_name.setText(user.lastName)
        gender = user.gender
        et_gender.setText(genderText(user.gender))
        birthday = user.birthday
        et_birthday.setText(user.birthday.formatDate())
        et_email.setText(user.email)
        et_country.setText(user.city)
        if (avatarView == null) {
            avatarView = view?.findViewById(R.id.iv_avatar_image)
        }
        if (user.avatar.isEmpty()) {
            avatarView!!.setImageResource(R.drawable.icon_avatar)
        }
        else {
            loadImageFromApp(user.avatar, avatarView!!)
        }
        // skipInitialValue drops the current text that each stream emits on subscribe, so only
        // later edits enable Save. The subscription ends at ON_DESTROY or at the next initData.
        inputChanges = Observable.merge(
            Observable.fromArray(
                RxTextView.textChanges(et_first_name).skipInitialValue(),
                RxTextView.textChanges(et_last_name).skipInitialValue(),
                RxTextView.textChanges(et_gender).skipInitialValue(),
                RxTextView.textChanges(et_birthday).skipInitialValue(),
                RxTextView.textChanges(et_email).skipInitialValue(),
                RxTextView.textChanges(et_country).skipInitialValue()
            )
        ).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
            )
        ).subscribe {
            setSaveButtonEnabled(true)
        }
        til_first_name.setHintAnimationEnabled(true)
        til_last_name.setHintAnimationEnabled(true)
        til_country.setHintAnimationEnabled(true)
        til_email.setHintAnimationEnabled(true)
        // Throws if the activity has no view with the maskView id, because of the cast to a
        // non-null View.
        maskView = activity?.let { it.findViewById<View>(R.id.maskView) as View }
        val views = listOf(
            til_first_name, til_last_name, til_email, til_country
        )
        for (view in views) {
            view.setOnEditTextFocusChange { focusView, hasFocus ->
                if (hasFocus) {
                    // On tablets the mask is hidden while a text field is being edited.
                    if (isPad) {
                        maskView?.hide()
                    }
                    KeyboardUtil.showKeyboard(focusView)
                }
            }
        }
        // Focus goes to the placeholder view, so no text field starts focused.
        v_focus.requestFocus()
    }

    override fun setupToolbar() {
        if (isPad) {
            // On tablets the back icon keeps a 24dp width but is invisible, so the toolbar layout
            // does not shift.
            iv_back?.layoutParams?.width = 24.dpToPx()
            iv_back?.visibility = View.INVISIBLE
        }
        onFragmentReady()
    }

    override fun initView() {
        if (avatarView == null) {
            avatarView = view?.findViewById(R.id.iv_avatar_image)
        }
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (LocaleUtil.isCjk()) {
            // Swap the order of the first and last name fields
            ll_name?.apply {
                // The index shifts after the removal: children [A, B, C] become [A, C], then [A,
                // C, B].
                val secondView = getChildAt(1)
                removeViewAt(1)
                addView(secondView, 2)
            }
        }
        activity?.let {
            KeyboardUtil.setupHideKeyboardOnTouch(it, ll_root)
        }
        setOnClickListeners(
            iv_avatar, v_birthday, v_gender, tv_logout, iv_back, tv_save
        ) {
            if (it == iv_back) {
                onBackPressed()
            }
            else if (it == iv_avatar) {
                showChooseAvatarDialog()
            }
            else if (it == v_birthday) {
                showChooseDateDialog()
            }
            else if (it == v_gender) {
                showChooseGenderDialog()
            }
            else if (it == tv_save) {
                saveProfile()
            }
            else if (it == tv_logout) {
                // UserHelper gets the activity when it is a MainActivity, and uses its no-argument
                // constructor otherwise.
                val helper = (activity as? MainActivity)?.let {act ->
                    UserHelper(act)
                } ?: UserHelper()
                helper.checkSyncAndLogout(false)
                GAEventSendUtil.logLogout()
            }
            // On tablets every click that is handled here, back and save included, shows the mask.
            if (isPad) {
                maskView?.visible()
            }
        }
        // An indeterminate 96-by-96 spinner, shown by autoDisposeWithDialog while the save request
        // is running.
        progressDialog = ThemeAlertDialogBuild(context!!)
            .setCustomWidth(96).setCustomHeight(96).progress(true, 0)
            .build()
        val screenAdapt = ScreenAdapt()
        screenAdapt.addAdapter(
            UserPaddingAdapter(
                ll_name,
                48,
                64
            )
        )
        // The top spacing of the logout button is derived from the screen size.
        screenAdapt.addAdapter(
            SpacingAdapter(
                tv_logout,
                0,
                let {
                    val screenMaxSize = context!!.getScreenMaxSize()
                    val screenMinSize = context!!.getScreenMinSize()
                    // For example, a 2340px long side, a 1080px short side and 81px for 81dp:
                    // (2340 - 1080 - 81) / 2 = 589px. Integer division drops the half.
                    val borderHeight = (screenMaxSize - screenMinSize - 81.dpToPx()) / 2
                    borderHeight.pxToDp()
                }
            )
        )
        // The spacing is applied at once, and the ScreenAdapt object is kept on the screenAdapt
        // property.
        screenAdapt.refreshAll()
        this.screenAdapt = screenAdapt
    }
}
