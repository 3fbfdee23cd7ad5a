/*
 * Click listener for the three proxy-mode tabs. Each instance holds the layout, icon and text of
 * all three tabs, plus the fragment and the activity, and its tab code picks the branch. The
 * branch stores the mode name in the fragment's selectedMode and passes the nine views to
 * HomeFragment.updateTabStyles in a branch-specific order. It then sets the active background, the
 * mode's on icon and the selected text color on the rule views.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.R;

import androidx.core.content.ContextCompat;

public final class ProxyModeClickListener implements View.OnClickListener {
    // 0: rule mode, 1: direct mode, otherwise: global mode
    public final int tab;
    /**
     * Its selectedMode field is written on each click. The spellings differ: Rule is capitalised,
     * while direct and global are lower case.
     */
    public final HomeFragment homeFragment;
    public final LinearLayout ruleLayout;
    public final ImageView ruleIcon;
    public final TextView ruleText;
    /**
     * Source of the selected text color through ContextCompat.getColor.
     */
    public final MainActivity activity;
    public final LinearLayout directLayout;
    public final ImageView directIcon;
    public final TextView directText;
    public final LinearLayout globalLayout;
    public final ImageView globalIcon;
    public final TextView globalText;

    public ProxyModeClickListener(HomeFragment homeFragment, LinearLayout ruleLayout, ImageView ruleIcon,
            TextView ruleText, MainActivity mainActivity, LinearLayout directLayout, ImageView directIcon,
            TextView directText, LinearLayout globalLayout, ImageView globalIcon, TextView globalText, int tab) {
        this.tab = tab;
        this.homeFragment = homeFragment;
        this.ruleLayout = ruleLayout;
        this.ruleIcon = ruleIcon;
        this.ruleText = ruleText;
        this.activity = mainActivity;
        this.directLayout = directLayout;
        this.directIcon = directIcon;
        this.directText = directText;
        this.globalLayout = globalLayout;
        this.globalIcon = globalIcon;
        this.globalText = globalText;
    }

    @Override
    public final void onClick(View view) {
        // Each branch orders the updateTabStyles arguments differently: rule, direct, global for
        // 0; direct, rule, global for 1; direct, global, rule otherwise. A change to that method's
        // parameters therefore affects all three calls.
        switch (this.tab) {
            case 0: {
                HomeFragment homeFragment = this.homeFragment;
                homeFragment.selectedMode = "Rule";
                MainActivity mainActivity = this.activity;
                LinearLayout layout = this.ruleLayout;
                ImageView icon = this.ruleIcon;
                TextView text = this.ruleText;
                HomeFragment.updateTabStyles(mainActivity, layout, icon, text, this.directLayout, this.directIcon,
                        this.directText, this.globalLayout, this.globalIcon, this.globalText, homeFragment);
                // highlight the clicked tab
                layout.setBackgroundResource(R.drawable.bg_tab_active);
                icon.setImageResource(R.drawable.ic_mode_rule_on);
                // The color is resolved through the activity's resources on every click.
                text.setTextColor(ContextCompat.getColor(mainActivity, R.color.mode_selected_text));
                return;
            }
            case 1: {
                HomeFragment homeFragment = this.homeFragment;
                homeFragment.selectedMode = "direct";
                MainActivity mainActivity = this.activity;
                LinearLayout directLayout = this.directLayout;
                ImageView directIcon = this.directIcon;
                TextView directText = this.directText;
                LinearLayout layout = this.ruleLayout;
                ImageView icon = this.ruleIcon;
                TextView text = this.ruleText;
                // The direct views come first here and the rule views second.
                HomeFragment.updateTabStyles(mainActivity, directLayout, directIcon, directText, layout, icon, text,
                        this.globalLayout, this.globalIcon, this.globalText, homeFragment);
                // The caller passes the clicked tab as the rule views, so these highlight it with
                // this branch's own icon.
                layout.setBackgroundResource(R.drawable.bg_tab_active);
                icon.setImageResource(R.drawable.ic_mode_direct_on);
                text.setTextColor(ContextCompat.getColor(mainActivity, R.color.mode_selected_text));
                return;
            }
            default: {
                HomeFragment homeFragment = this.homeFragment;
                // selectedMode is set before the styles are redrawn, so updateTabStyles receives
                // the fragment with the new mode already stored.
                homeFragment.selectedMode = "global";
                MainActivity mainActivity = this.activity;
                LinearLayout directLayout = this.directLayout;
                ImageView directIcon = this.directIcon;
                TextView directText = this.directText;
                LinearLayout globalLayout = this.globalLayout;
                ImageView globalIcon = this.globalIcon;
                TextView globalText = this.globalText;
                LinearLayout layout = this.ruleLayout;
                ImageView icon = this.ruleIcon;
                TextView text = this.ruleText;
                // In this branch the global views come second and the rule views last.
                HomeFragment.updateTabStyles(mainActivity, directLayout, directIcon, directText, globalLayout,
                        globalIcon, globalText, layout, icon, text, homeFragment);
                // As in the other branches, the active background, on icon and selected color go
                // to the rule views, and the icon used is the global one.
                layout.setBackgroundResource(R.drawable.bg_tab_active);
                icon.setImageResource(R.drawable.ic_mode_global_on);
                text.setTextColor(ContextCompat.getColor(mainActivity, R.color.mode_selected_text));
                return;
            }
        }
    }
}
