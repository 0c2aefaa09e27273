package org.zalrivan.morningdew.chat;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.util.LocaleUtil;

/** Open an app link (article or plan) delivered to MainActivity as Android delivers it. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    /** A long dynamic link: the deep link rides in its "link" parameter. */
    private static Intent linkIntent(String deepLink) {
        // appendQueryParameter percent-encodes the deep link, so its own "?" and "&" stay inside
        // the single "link" value instead of becoming parameters of the outer URL.
        Uri data = Uri.parse("https://links.app-one.example/").buildUpon().appendQueryParameter("link", deepLink).build();
        return new Intent(Intent.ACTION_VIEW, data);
    }

    private static String planLink(String lang) {
        // Only lang varies here; the second test edits planDays afterwards. For example,
        // planLink("en") gives a plan link ending in lang=en, planId=p1, planDays=7 and both image
        // URLs.
        return "https://www.second-site.example/app/idAPP_STORE_ID?type=plan&lang=" + lang
                + "&planId=p1&title=Seven%20days&image=https://img.example/p.png&planDays=7&imagePath=https://img.example/share.png";
    }

    @Test
    public void aPlanLinkOpensThePlan() throws Exception {
        standIns = standin.StandIns.start();
        ActivityController<MainActivity> controller = Program.launchController();
        MainActivity main = controller.get();
        // Launching may itself start activities; clearing them means the next recorded start can
        // only come from the link.
        shadowOf(main).clearNextStartedActivities();

        controller.newIntent(linkIntent(planLink(LocaleUtil.INSTANCE.getSavedLocaleCode())));
        Program.idle();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        // The class name doubles as the failure message, and endsWith matches whatever package the
        // plan screen lives in.
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith("PlanDetailActivity"));
    }

    @Test
    public void linksInAnotherLanguageOrWithoutPlanDaysOrImageOpenNothing() throws Exception {
        standIns = standin.StandIns.start();
        ActivityController<MainActivity> controller = Program.launchController();
        MainActivity main = controller.get();
        String lang = LocaleUtil.INSTANCE.getSavedLocaleCode();
        shadowOf(main).clearNextStartedActivities();

        // This always picks a language other than the saved one: a saved "en" gives "cn", and any
        // other saved code gives "en".
        controller.newIntent(linkIntent(planLink(lang.equals("en") ? "cn" : "en")));
        // This keeps the saved language but turns planDays=7 into the non-numeric value x.
        controller.newIntent(linkIntent(planLink(lang).replace("&planDays=7", "&planDays=x")));
        // an app link with no dynamic-link data and no short-link host is dropped
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(planLink(lang))));
        // an article link without its image
        controller.newIntent(linkIntent("https://www.second-site.example/app/idAPP_STORE_ID?type=article&lang="
                + lang + "&articleId=12&articleType=article&summary=Grace"));
        Program.idle();

        // The list was cleared before the four intents were delivered, so a null here means that
        // none of them started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
