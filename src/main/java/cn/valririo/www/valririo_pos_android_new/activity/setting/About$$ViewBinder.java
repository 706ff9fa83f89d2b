/*
 * Connects About's view fields to a view hierarchy and disconnects them again. bind handles each
 * of the 21 ids in turn: findRequiredView fetches the view under source, and castView converts it
 * to the field's declared type before assigning it to the target. The quoted description names the
 * field, so a failed lookup or cast can report which field it concerns. unbind sets the same 21
 * fields to null, after which About must not touch them. Because the fields in About are
 * package-private, this class must stay in the same package.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * T is bounded by About so that the package-private fields below can be assigned directly.
 */
public class About$$ViewBinder<T extends About> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView treats a missing id as an error instead of returning null, so every
        // field here is non-null after bind finishes.
        view = (View) finder.findRequiredView(source, R.id.logo_iv, "field 'logoIv'");
        // castView's return type is inferred from the field being assigned, so an ImageView field
        // bound to a different widget class fails at this point rather than later.
        target.logoIv = finder.castView(view, R.id.logo_iv, "field 'logoIv'");

        view = (View) finder.findRequiredView(source, R.id.version_tv, "field 'versionTv'");
        target.versionTv = finder.castView(view, R.id.version_tv, "field 'versionTv'");

        view = (View) finder.findRequiredView(source, R.id.introduce_tv, "field 'introduceTv'");
        target.introduceTv = finder.castView(view, R.id.introduce_tv, "field 'introduceTv'");

        view = (View) finder.findRequiredView(source, R.id.website_str_tv, "field 'websiteStrTv'");
        target.websiteStrTv = finder.castView(view, R.id.website_str_tv, "field 'websiteStrTv'");

        view = (View) finder.findRequiredView(source, R.id.website_tv, "field 'websiteTv'");
        target.websiteTv = finder.castView(view, R.id.website_tv, "field 'websiteTv'");

        // The row layouts are bound as well as their text views, because About hides or shows
        // whole rows depending on the configured company.
        view = (View) finder.findRequiredView(source, R.id.website_ll, "field 'websiteLl'");
        target.websiteLl = finder.castView(view, R.id.website_ll, "field 'websiteLl'");

        view = (View) finder.findRequiredView(source, R.id.help_str_tv, "field 'helpStrTv'");
        target.helpStrTv = finder.castView(view, R.id.help_str_tv, "field 'helpStrTv'");

        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv'");
        target.helpTv = finder.castView(view, R.id.help_tv, "field 'helpTv'");

        view = (View) finder.findRequiredView(source, R.id.help_ll, "field 'helpLl'");
        target.helpLl = finder.castView(view, R.id.help_ll, "field 'helpLl'");

        view = (View) finder.findRequiredView(source, R.id.tel_str_tv, "field 'telStrTv'");
        target.telStrTv = finder.castView(view, R.id.tel_str_tv, "field 'telStrTv'");

        view = (View) finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'");
        target.telTv = finder.castView(view, R.id.tel_tv, "field 'telTv'");

        view = (View) finder.findRequiredView(source, R.id.tel_ll, "field 'telLl'");
        target.telLl = finder.castView(view, R.id.tel_ll, "field 'telLl'");

        view = (View) finder.findRequiredView(source, R.id.qq_str_tv, "field 'qqStrTv'");
        target.qqStrTv = finder.castView(view, R.id.qq_str_tv, "field 'qqStrTv'");

        view = (View) finder.findRequiredView(source, R.id.qq_tv, "field 'qqTv'");
        target.qqTv = finder.castView(view, R.id.qq_tv, "field 'qqTv'");

        view = (View) finder.findRequiredView(source, R.id.qq_ll, "field 'qqLl'");
        target.qqLl = finder.castView(view, R.id.qq_ll, "field 'qqLl'");

        view = (View) finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'");
        target.detailLl = finder.castView(view, R.id.detail_ll, "field 'detailLl'");

        view = (View) finder.findRequiredView(source, R.id.company_iv, "field 'companyIv'");
        target.companyIv = finder.castView(view, R.id.company_iv, "field 'companyIv'");

        view = (View) finder.findRequiredView(source, R.id.about_ll, "field 'aboutLl'");
        target.aboutLl = finder.castView(view, R.id.about_ll, "field 'aboutLl'");

        // About's version callback null-checks this field because a response can arrive after
        // unbind has cleared it.
        view = (View) finder.findRequiredView(source, R.id.reddot_iv, "field 'reddotIv'");
        target.reddotIv = finder.castView(view, R.id.reddot_iv, "field 'reddotIv'");

        view = (View) finder.findRequiredView(source, R.id.version_num_tv, "field 'versionNumTv'");
        target.versionNumTv = finder.castView(view, R.id.version_num_tv, "field 'versionNumTv'");

        // version_ll is a RelativeLayout while the other rows are LinearLayouts; the cast follows
        // each field's declared type.
        view = (View) finder.findRequiredView(source, R.id.version_ll, "field 'versionLl'");
        target.versionLl = finder.castView(view, R.id.version_ll, "field 'versionLl'");
    }

    @Override
    public void unbind(T target) {
        target.logoIv = null;
        target.versionTv = null;
        target.introduceTv = null;
        target.websiteStrTv = null;
        target.websiteTv = null;
        target.websiteLl = null;
        target.helpStrTv = null;
        target.helpTv = null;
        target.helpLl = null;
        target.telStrTv = null;
        target.telTv = null;
        target.telLl = null;
        target.qqStrTv = null;
        target.qqTv = null;
        target.qqLl = null;
        target.detailLl = null;
        target.companyIv = null;
        target.aboutLl = null;
        target.reddotIv = null;
        target.versionNumTv = null;
        target.versionLl = null;
    }
}
