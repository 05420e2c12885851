/*
 * Robolectric tests of the About and Feedback screens, run against the local backend, server
 * state, app and waitFor helpers that JobTestSupport supplies. The feedback tests log in the
 * seeded user and open the screen through openFeedback. The success test covers the full path: the
 * empty-text check, picking images through PictureSelector's static listener, then upload and
 * save. Assertions compare the toasts and the server's recorded uploads and feedback with what was
 * entered.
 */
package com.eltalix.yitui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltalix.yitui.ui.setting.AboutActivity
import com.eltalix.yitui.ui.setting.FeedbackActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingJobsTest : JobTestSupport() {

    /** Job 18: About shows the manifest's version. */
    @Test
    fun aboutShowsTheVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The version text in the layout must read exactly "版本号：1.0.0".
        assertEquals("版本号：1.0.0", about.findViewById<TextView>(R.id.aboutVersion).text.toString())
    }

    /** Job 19: the text is required; text, contact and two picked images are uploaded and saved, then it closes. */
    @Test
    fun feedbackNeedsTextThenUploadsTheImagesAndSaves() {
        val feedback = openFeedback()
        val submit = feedback.findViewById<View>(R.id.feedbackSubmit)
        // Submitting with no text must stop at the prompt toast.
        submit.performClick()
        assertEquals("请描述您的问题或建议", ShadowToast.getTextOfLatestToast())

        val images = feedback.findViewById<RecyclerView>(R.id.feedbackRecycler)
        // Before any pick the list holds only the add tile.
        waitFor("the add tile") { images.childCount == 1 }
        images.getChildAt(0).performClick()
        // The tile opens a PictureSelector activity, which is identified by its package prefix.
        assertTrue(shadowOf(feedback).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib."))
        // The gallery answers through PictureSelector's own result listener.
        val picked = listOf("a", "b").map { name ->
            val file = File(app.cacheDir, "$name.png").apply { writeText("image $name") }
            // Both path and androidQToPath point at the real file, so the image can be read
            // whichever path is used.
            LocalMedia().apply { path = file.path; androidQToPath = file.path; mimeType = "image/png" }
        }
        // Results are delivered through PictureSelector's static result listener, since no started
        // activity sends a result.
        PictureSelectionConfig.listener.onResult(picked)
        // Two picked images plus the add tile make three rows.
        waitFor("two images and the add tile") { images.childCount == 3 }

        feedback.findViewById<EditText>(R.id.feedbackContentValue).setText("提现很慢")
        feedback.findViewById<EditText>(R.id.feedbackContactValue).setText("QQ 12345")
        submit.performClick()
        // The screen closes only after the save succeeds.
        waitFor("the feedback saved") { feedback.isFinishing }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        // The uploaded bytes arrive in pick order.
        assertEquals(listOf("image a", "image b"), server.state.uploads.map { String(server.state.files[it]!!) })
        val saved = server.state.feedback.single()
        assertEquals(listOf("提现很慢", "QQ 12345"), listOf(saved.suggest, saved.linkman))
        // The saved pictures are the server's file URLs for those uploads, in the same order.
        assertEquals(server.state.uploads.map { "${server.url}files/$it" }, saved.pictures)
    }

    /** Job 19: a failed save toasts and keeps the screen. */
    @Test
    fun feedbackFailureToastsAndStays() {
        val feedback = openFeedback()
        // The server is stopped before submitting, so the save request fails.
        server.stop()
        feedback.findViewById<EditText>(R.id.feedbackContentValue).setText("提现很慢")
        feedback.findViewById<View>(R.id.feedbackSubmit).performClick()
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "操作失败，请重新提交" }
        // On failure the screen stays open for another try.
        assertFalse(feedback.isFinishing)
    }

    private fun openFeedback(): FeedbackActivity {
        // The screen is opened only after the seeded user has logged in.
        loginSeedUser()
        return Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    }
}
