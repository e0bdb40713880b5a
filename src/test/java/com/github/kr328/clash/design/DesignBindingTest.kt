/*
 * Inflates the app's data-binding layouts under Robolectric and checks the generated Impl classes
 * and the designs built on them. A reflective walk over each binding's class chain confirms that
 * every View and nested binding field was filled. SettingsDesign and ProfilesDesign are checked
 * for the Request values their clicks send through their requests channels, and inset changes are
 * followed through pending bindings into padding. The profile menu, the activity bar and the
 * editable map adapter are then driven by clicks. Each test shares one resumed AppCompatActivity
 * and its LayoutInflater.
 */
package com.github.kr328.clash.design

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baozi.o_sase.R
import com.github.kr328.clash.design.adapter.EditableTextMapAdapter
import com.github.kr328.clash.design.databinding.CommonRecyclerListBindingImpl
import com.github.kr328.clash.design.databinding.DesignProfilesBindingImpl
import com.github.kr328.clash.design.databinding.DesignSettingsBindingImpl
import com.github.kr328.clash.design.databinding.DialogProfilesMenuBinding
import com.github.kr328.clash.design.databinding.DialogProfilesMenuBindingImpl
import com.github.kr328.clash.design.ui.Insets
import com.github.kr328.clash.service.model.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DesignBindingTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val inflater = LayoutInflater.from(activity)

    /**
     * Each call makes a new Profile with a random UUID, so assertSame can tell instances apart;
     * only the type and the imported flag vary.
     */
    private fun profile(type: Profile.Type, imported: Boolean) =
        Profile(UUID.randomUUID(), "p", type, "", false, 0, 0, imported, false)

    @Test
    fun eachLayoutInflatesToItsImplWithEverySlotBound() {
        // Keys are layout ids and values are the expected generated class: a bare name is looked
        // up in the design databinding package, and a dotted name is used as is.
        val layouts = mapOf(
            R.layout.activity_zachary_main to "com.github.kr328.clash.databinding.ActivityZacharyMainBindingImpl",
            R.layout.common_recycler_list to "CommonRecyclerListBindingImpl",
            R.layout.design_profiles to "DesignProfilesBindingImpl",
            R.layout.design_settings to "DesignSettingsBindingImpl",
            R.layout.design_settings_common to "DesignSettingsCommonBindingImpl",
            R.layout.design_settings_overide to "DesignSettingsOverideBindingImpl",
            R.layout.dialog_editable_map_text_field to "DialogEditableMapTextFieldBindingImpl",
            R.layout.dialog_fetch_status to "DialogFetchStatusBindingImpl",
            R.layout.dialog_profiles_menu to "DialogProfilesMenuBindingImpl",
            R.layout.dialog_text_field to "DialogTextFieldBindingImpl",
            R.layout.preference_category to "PreferenceCategoryBindingImpl",
            R.layout.preference_clickable to "PreferenceClickableBindingImpl",
            R.layout.preference_switch to "PreferenceSwitchBindingImpl",
            R.layout.preference_tips to "PreferenceTipsBindingImpl",
        )
        for ((layout, impl) in layouts) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layout, null, false)
            // Example: DesignProfilesBindingImpl has no dot and becomes
            // com.github.kr328.clash.design.databinding.DesignProfilesBindingImpl, while the
            // ActivityZacharyMainBindingImpl entry already carries its package.
            val name = if ('.' in impl) impl else "com.github.kr328.clash.design.databinding.$impl"
            assertEquals(name, binding.javaClass.name)
            // Walks from the Impl class up to, but not including, ViewDataBinding, because
            // generated fields are split between the Impl and its Binding parent.
            var type: Class<*>? = binding.javaClass
            while (type != ViewDataBinding::class.java) {
                // Only fields typed as a View or as a nested binding are checked. A null field
                // means that slot was not bound during inflation, and the message names the Impl
                // and the field.
                for (field in type!!.declaredFields.filter { View::class.java.isAssignableFrom(it.type) || ViewDataBinding::class.java.isAssignableFrom(it.type) }) {
                    field.isAccessible = true
                    assertNotNull("$impl.${field.name}", field.get(binding))
                }
                type = type.superclass
            }
            // The root must map back to this same binding; later tests rely on this when they call
            // getBinding on a design's root.
            assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
        }
        val profiles = DataBindingUtil.inflate<DesignProfilesBindingImpl>(inflater, R.layout.design_profiles, null, false)
        // The included list is bound as its own Impl, and its root keeps the include's id.
        assertTrue(profiles.mainList is CommonRecyclerListBindingImpl)
        assertEquals(R.id.main_list, profiles.mainList.root.id)
    }

    @Test
    fun settingsLabelsSendTheirRequests() {
        val design = SettingsDesign(activity)
        val binding = DataBindingUtil.getBinding<DesignSettingsBindingImpl>(design.root)!!
        // Bindings apply their values lazily, so pending bindings are executed first to attach the
        // click handlers before the clicks.
        binding.executePendingBindings()
        binding.mboundView2.performClick()
        binding.mboundView3.performClick()
        binding.mboundView4.performClick()
        // tryReceive does not suspend, so all three requests must already be queued, in click
        // order.
        assertEquals(SettingsDesign.Request.StartApp, design.requests.tryReceive().getOrNull())
        assertEquals(SettingsDesign.Request.StartNetwork, design.requests.tryReceive().getOrNull())
        assertEquals(SettingsDesign.Request.StartOverride, design.requests.tryReceive().getOrNull())
    }

    @Test
    fun newInsetsRepadTheDesignAndItsIncludedList() {
        val design = ProfilesDesign(activity)
        val binding = DataBindingUtil.getBinding<DesignProfilesBindingImpl>(design.root)!!
        binding.executePendingBindings()
        // Before any insets are set, the list's top padding is the toolbar height alone.
        val toolbar = activity.resources.getDimensionPixelSize(R.dimen.toolbar_height)
        assertEquals(toolbar, binding.mainList.root.paddingTop)

        // Insets(10, 20, 30, 40) is read below as start, top, end, bottom: top 20 pads the
        // activity bar, start 10 and end 30 pad the root, and the list gets 20 plus the toolbar
        // height on top and 40 at the bottom.
        design.surface.setInsets(Insets(10, 20, 30, 40))
        // Setting insets only marks the binding dirty; the new padding appears after
        // executePendingBindings.
        assertTrue(binding.hasPendingBindings())
        binding.executePendingBindings()
        assertEquals(20, binding.activityBarLayout.paddingTop)
        assertEquals(10, design.root.paddingStart)
        assertEquals(30, design.root.paddingEnd)
        assertEquals(20 + toolbar, binding.mainList.root.paddingTop)
        assertEquals(40, binding.mainList.root.paddingBottom)

        binding.updateView.performClick()
        binding.addView.performClick()
        assertSame(ProfilesDesign.Request.UpdateAll, design.requests.tryReceive().getOrNull())
        assertSame(ProfilesDesign.Request.Create, design.requests.tryReceive().getOrNull())
    }

    @Test
    fun windowInsetsReachTheSurface() {
        val design = SettingsDesign(activity)
        // System-bar insets of 1, 2, 3, 4 for left, top, right, bottom are dispatched to the root,
        // and the surface must hold them in the same order as start, top, end, bottom.
        val insets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), android.graphics.Insets.of(1, 2, 3, 4)).build()
        design.root.dispatchApplyWindowInsets(insets)
        assertEquals(listOf(1, 2, 3, 4), design.surface.insets.let { listOf(it.start, it.top, it.end, it.bottom) })
    }

    @Test
    fun profileMenuShowsWhatTheProfileAllowsAndSendsToItsMaster() {
        val master = ProfilesDesign(activity)
        val dialog = Dialog(activity)
        // The menu has three variables, master, self and profile; each setProfile followed by
        // executePendingBindings recomputes which rows are visible.
        val menu = DialogProfilesMenuBinding.inflate(inflater, null, false) as DialogProfilesMenuBindingImpl
        menu.setMaster(master)
        menu.setSelf(dialog)
        menu.setProfile(profile(Profile.Type.File, imported = true))
        menu.executePendingBindings()
        // An imported File profile hides mboundView1 and shows mboundView3, a non-imported Url
        // profile hides both, and an imported Url profile shows mboundView1.
        assertEquals(View.GONE, menu.mboundView1.visibility)
        assertEquals(View.VISIBLE, menu.mboundView3.visibility)

        menu.setProfile(profile(Profile.Type.Url, imported = false))
        menu.executePendingBindings()
        assertEquals(View.GONE, menu.mboundView1.visibility)
        assertEquals(View.GONE, menu.mboundView3.visibility)

        val url = profile(Profile.Type.Url, imported = true)
        menu.setProfile(url)
        menu.executePendingBindings()
        assertEquals(View.VISIBLE, menu.mboundView1.visibility)

        // The dialog must be showing so that the delete click can be seen to dismiss it.
        dialog.setContentView(menu.root)
        dialog.show()
        menu.mboundView4.performClick()
        // The cast fails the test if any other request arrives, and the Delete must carry the
        // exact Profile instance that was bound last.
        val request = master.requests.tryReceive().getOrNull() as ProfilesDesign.Request.Delete
        assertSame(url, request.profile)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun activityBarClosesItsActivityAndShowsItsTitle() {
        // The title is set before the design is built, so the activity bar shows it.
        activity.title = "设置"
        val design = SettingsDesign(activity)
        activity.setContentView(design.root)
        assertEquals("设置", design.root.findViewById<TextView>(R.id.activity_bar_title_view).text.toString())
        design.root.findViewById<ImageView>(R.id.activity_bar_close_view).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editableMapRowDeleteRemovesItsPair() {
        // The adapter gets the caller's mutable list and the test reads that list, so a delete
        // must remove the pair from it in place.
        val values = mutableListOf("a" to "1", "b" to "2")
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = EditableTextMapAdapter(activity, values)
        // A RecyclerView creates rows only when measured and laid out; the second layout after the
        // delete leaves one row.
        layOut(list)
        list.getChildAt(0).findViewById<View>(R.id.delete_view).performClick()
        assertEquals(listOf("b" to "2"), values)
        layOut(list)
        assertEquals(1, list.childCount)
    }

    /**
     * Measures and lays out the view at exactly 600 by 1000 pixels, so its children exist without
     * attaching it to a window.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 600, 1000)
    }
}
