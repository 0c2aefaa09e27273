/*
 * Runs the settings screen for one plan: moving the plan's start date, stopping the plan, and a
 * daily reminder that can be switched on or off and timed with a time picker. The plan comes from
 * the fragment arguments written by newInstance, and setupViews wires the click listeners and
 * loads any stored reminder into the reminder field and the switch. Turning the reminder on may go
 * through the notification settings screen and back through onActivityResult, then through
 * permission requests, before saveReminder stores and schedules it. The reminder field, the
 * pending-permission flag and the initial switch state are shared by these paths, and
 * onDestroyView compares the initial state with the final switch state to decide whether to log an
 * event.
 */
package org.zalrivan.morningdew.plan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import cn.callarel.nightmodel.NightModelManager

import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.requestExactAlarmPermission
import com.blankj.utilcode.util.isApi33OrLater
import com.blankj.utilcode.util.visible as g
import com.github.alrabex.jetpack.arguments.ArgumentDelegate as c_2
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.plan_setting_fragment.*

import plandata.clearPlanProgress
import plandata.clearPlanRecords
import plandata.deletePlan
import reminder.ReminderTimes.hourOf
import reminder.ReminderTimes.minuteOf
import plandata.remove
import plandata.save
import plandata.updatePlan

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.Reminder
import org.zalrivan.morningdew.ext.daysToMillis
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.is24HourFormat
import org.zalrivan.morningdew.fcm.FcmUtil
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.ReminderAlarmManager

class PlanSettingFragment : FullScreenFragment(),
  TimePickerDialog.OnTimeSetListener {

  companion object {
    /**
     * The key "plan" must match the key that currentPlan is read with.
     */
    fun newInstance(plan: Plan): PlanSettingFragment {
      val f = PlanSettingFragment()
      val args = Bundle()
      args.putParcelable("plan", plan)
      f.arguments = args
      return f
    }
  }

  private var currentPlan: Plan by c_2(Plan::class.java, null, this, "plan", null)

  /**
   * Holds this plan's stored reminder, or null when none was found or it was switched off;
   * saveReminder replaces it and toggleReminder clears it.
   */
  private var reminder: Reminder? = null
  /**
   * Set only when the user opens the notification settings from the dialog, so onActivityResult
   * toggles the reminder again only after that trip.
   */
  private var awaitingPermissionResult = false
  /**
   * Records whether the reminder was on when setupViews ran, for the check in onDestroyView.
   */
  private var reminderInitiallyOn = false

  private fun resetPlanStartDate() {
    // Example: with completedDays = 3 the new startDate is the current time minus
    // 3.daysToMillis(); with 0 it is simply now.
    currentPlan.startDate = System.currentTimeMillis() - currentPlan.completedDays.daysToMillis()
    // A sync value of 1 is kept; any other value becomes 2 before the modify date is set and
    // updatePlan persists the plan.
    if (currentPlan.sync != 1) {
      currentPlan.sync = 2
    }
    currentPlan.modifyDate = System.currentTimeMillis()
    currentPlan.updatePlan()
  }

  private fun showRestartPlanDialog() {
    ThemeAlertDialogBuild(context!!)
      .negativeColorRes(R.color.dialog_button_text)
      .negativeText(R.string.cancel)
      .onPositive { _, _ ->
        resetPlanStartDate()
        // Runs only after the user confirms with the positive button, and the screen is dismissed
        // after the reset.
        GAEventSendUtil.logSpiritPlanProgress()
        dismiss()
      }
      .positiveColorRes(R.color.dialog_button_text)
      .positiveText(R.string.clear)
      .content(R.string.plan_restart_tip)
      .build()
      .show()
  }

  private fun saveReminder(hourOfDay: Int, minutes: Int) {
    // The earlier alarm is cancelled first, so after this method only the new reminder is
    // scheduled.
    reminder?.let {
      ReminderAlarmManager.cancelReminder(it)
    }
    // The time is stored without padding, so 7 and 5 give "7:5"; the id 0 and the on flag 1 are
    // the same for every reminder made here.
    reminder = Reminder(
      0,
      currentPlan.id,
      "$hourOfDay:$minutes",
      1
    )
    save(reminder!!)
    // The saved reminder is read back by plan id, and that instance is scheduled and kept; the !!
    // assumes the lookup finds the row just saved.
    reminder = PlanRepository.getInstance().getReminder(reminder!!.planId)
    ReminderAlarmManager.scheduleReminder(reminder!!)
  }

  private fun formatTime(hour: Int, min: Int): String {
    // Only the hour and minute come from the arguments: the date is today, and seconds and
    // milliseconds are zeroed, so only the time of day reaches the output.
    val calendar = Calendar.getInstance()
    calendar[Calendar.HOUR_OF_DAY] = hour
    calendar[Calendar.MINUTE] = min
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    val timeFormat: String

    // Check if it is in Chinese preference
    val preference = LocaleUtil
    // The Chinese pattern puts the AM/PM marker before the time. Example for 14:05: "HH:mm" gives
    // "14:05" and "hh:mm a" gives "02:05 PM" in an English locale.
    timeFormat = if (preference.isChinese()) {
      "a hh:mm"
    } else {
      "hh:mm a"
    }

    // The device's 24-hour setting overrides both locale patterns.
    val is24HourFormat = context!!.is24HourFormat
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat(
      if (is24HourFormat) "HH:mm" else timeFormat,
      preference.getCurrentLocale()
    )
    return format.format(Date(calendar.timeInMillis))
  }

  private fun toggleReminder() {
    // The switch state, not the reminder field, decides which way the toggle goes.
    if (sc_reminder_switch.isChecked) {
      sc_reminder_switch.isChecked = false
      tv_time.b()
      // Turning off removes the stored reminder as well as its alarm, so the next toggle creates a
      // new one.
      if (reminder != null) {
        reminder!!.on = 0
        ReminderAlarmManager.cancelReminder(reminder!!)
        remove(reminder!!)
        reminder = null
      }
    } else {
      // If no notification permission
      if (!FcmUtil.hasNotificationPermission(activity!!)) {
        // Nothing is saved here; the reminder turns on only after onActivityResult sees the
        // permission granted and calls toggleReminder again.
        ThemeAlertDialogBuild(activity!!)
          .title(R.string.note_dialog_title)
          .content(R.string.note_dialog_content)
          .positiveText(R.string.settings)
          .onPositive { _, _ ->
            FcmUtil.openNotificationSettings(activity!!, this)
            awaitingPermissionResult = true
          }
          .negativeText(R.string.cancel)
          .show()
      } else {
        // With permission granted, the reminder starts at the current hour and minute; the user
        // can change it later through tv_time and the picker.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        setReminder(hour, minute)
        // The switch is checked at once, while on Android 12 and later saving waits for the
        // permission callbacks; onDenied unchecks it again.
        sc_reminder_switch.isChecked = true
        tv_time.text = formatTime(hour, minute)
        tv_time.g()
      }
    }
  }

  private fun setReminder(hourOfDay: Int, minutes: Int) {
    // On Android 12+, ask for the needed permissions before saving the reminder
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      requestExactAlarmPermission(object : PermissionUtils.SimpleCallback {
        override fun onGranted() {
          // On API 33 and later, POST_NOTIFICATIONS is also requested and the reminder is saved
          // from the first callback of that request; older versions save at once.
          if (isApi33OrLater()) {
            com.blankj.utilcode.util.requestPermissions({
              saveReminder(hourOfDay, minutes)
            }, null, "android.permission.POST_NOTIFICATIONS")
          } else {
            saveReminder(hourOfDay, minutes)
          }
        }

        override fun onDenied() {
          sc_reminder_switch.isChecked = false
        }
      })
    } else {
      saveReminder(hourOfDay, minutes)
    }
  }

  private fun showTimePicker() {
    val cal = Calendar.getInstance()
    cal.timeInMillis = System.currentTimeMillis()
    // The picker opens at the current time with seconds set to 0 and follows the device's 24-hour
    // setting; onTimeSet gets the result because this fragment is the listener.
    val timePickerDialog = TimePickerDialog.newInstance(
      this,
      cal[Calendar.HOUR_OF_DAY],
      cal[Calendar.MINUTE],
      0,
      context!!.is24HourFormat
    )
    timePickerDialog.show(parentFragmentManager, "TimePickerDialog")
  }

  private fun showStopPlanDialog() {
    // In this dialog the negative button stops the plan and the positive button only cancels.
    ThemeAlertDialogBuild(context!!)
      .negativeColorRes(R.color.dialog_button_text)
      .negativeText(R.string.plan_setting_stop_plan)
      .onNegative {_, _ ->
        GAEventSendUtil.logSpiritPlanStop()
        // Progress and records are cleared first. A plan with sync 1 is then deleted, and any
        // other plan is marked sync 3 with version 0 and updated.
        currentPlan.clearPlanProgress()
        currentPlan.clearPlanRecords()
        currentPlan.modifyDate = System.currentTimeMillis()
        if (currentPlan.sync == 1) {
          currentPlan.deletePlan()
        } else {
          currentPlan.sync = 3
          currentPlan.version = 0
          currentPlan.updatePlan()
        }
        (context as Activity).onBackPressed()
        // The sync is started on the app's main activity after this screen has closed through the
        // activity's back handling.
        SyncUpLoadUserPlanDataUtil.startPlanSync(App.getInstance().mainActivity)
      }
      .positiveColorRes(R.color.dialog_button_text)
      .positiveText(R.string.cancel)
      .content(R.string.plan_setting_stop_tip)
      .show()
  }

  @SuppressLint("SetTextI18n")
  override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
    // The chosen second is ignored, and picking a time always turns the reminder on, replacing any
    // earlier one.
    setReminder(hourOfDay, minute)
    sc_reminder_switch.isChecked = true
    if (tv_time.visibility != View.VISIBLE) {
      tv_time.g()
    }
    tv_time.text = formatTime(hourOfDay, minute)
  }

  override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
    // Only the exit uses a custom animation; the enter animation is left to the superclass.
    return if (enter) {
      super.onCreateAnimation(transit, enter, nextAnim)
    } else {
      AnimationUtils.loadAnimation(context, R.anim.plan_setting_out_anim)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.plan_setting_fragment, container, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Returning from the notification settings screen
    if (requestCode == 1450) {
      // If the permission is still missing or the flag is unset, the reminder is left unchanged;
      // the flag is reset in every case that has this request code.
      if (FcmUtil.hasNotificationPermission(activity!!) && awaitingPermissionResult) {
        toggleReminder()
      }
      awaitingPermissionResult = false
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Inside the night-mode callback, backgrounds are set on tablets only, and the shadow view is
    // skipped when the layout does not contain it.
    NightModelManager.observe(this) {
      if (App.getInstance().isTablet) {
        view.background = getDrawableOrThrow(R.drawable.gdl_panel, context!!)
        if (view.findViewById<View>(R.id.view_plan_setting_shadow) != null) {
          view.findViewById<View>(R.id.view_plan_setting_shadow)
            .setBackground(getDrawableOrThrow(R.drawable.gdl_panel_shadow, context!!))
        }
      }
    }
    // setupViews uses the inflated views, so it runs here, after the view exists.
    setupViews()
  }

  /**
   * Public, but it reads the synthetic view references, so it needs the view to exist.
   */
  fun setupViews() {

    if (view != null) {
      view!!.requestFocus()
    }
    tv_catch_up.setOnClickListener {
      showRestartPlanDialog()
    }

    tv_stop_plan.setOnClickListener {
      showStopPlanDialog()
    }

    this.toolbar.setNavigationOnClickListener {
      dismiss()
    }

    // A stored reminder counts as on only when isOn is true. A stored reminder that is off still
    // stays in the field, so a later saveReminder cancels its alarm before replacing it.
    this.reminder = PlanRepository.getInstance().getReminder(currentPlan.id)
    if (reminder != null && reminder!!.isOn) {
      reminderInitiallyOn = true
      tv_time.g()
      tv_time.text = formatTime(hourOf(reminder!!), minuteOf(reminder!!))
      sc_reminder_switch.isChecked = true
    } else {
      reminderInitiallyOn = false
      tv_time.b()
      sc_reminder_switch.isChecked = false
    }

    tv_time.setOnClickListener {
      showTimePicker()
    }

    // Click the container to toggle reminder
    fl_reminder_switch.setOnClickListener {
      toggleReminder()
    }
  }

  override fun onDestroyView() {
    // Logs the reminder time only when the screen opened with the reminder off and closes with the
    // switch checked; nothing is logged when the reminder field is null.
    if (!reminderInitiallyOn && sc_reminder_switch.isChecked) {
      reminder?.let {
        GAEventSendUtil.logSpiritPlanReminder(it.time)
      }
    }
    super.onDestroyView()
  }

}
