/*
 * Applies the outcome of an icon lookup to one search result. Using the URL and the HTTP status,
 * it chooses between the fetched value and a "/" placeholder icon, stores the choice on the
 * SearchVo, then hands the SearchVo and the ImageView to the SearchFragment to draw.
 */
package app.callbacks;

import android.widget.ImageView;

import okhttp3.Response;

import com.xb.xboardnext.ui.SearchFragment;
import com.xb.xboardnext.vo.SearchVo;

import kotlin.text.StringsKt;

public final class ThumbnailTask implements Runnable {
    public final ImageView thumbnail;
    /**
     * Its value is read only inside run, so the value it holds when the task runs, not when the
     * task is built, decides the branch.
     */
    public final StringRef thumbnailUrl;
    public final Response response;
    public final SearchVo result;
    public final String strApp;
    public final SearchFragment this$0;

    public ThumbnailTask(ImageView imageView, StringRef stringRef, Response response, SearchVo searchVo, String str, SearchFragment searchFragment) {
        this.thumbnail = imageView;
        this.thumbnailUrl = stringRef;
        this.response = response;
        this.result = searchVo;
        this.strApp = str;
        this.this$0 = searchFragment;
    }

    @Override
    public final void run() {
        // Clearing first means neither branch leaves an earlier bitmap showing while the fragment
        // fills the view.
        this.thumbnail.setImageBitmap(null);
        // Blank URL or a status of 400 and above: clear the value and use "/" as icon
        if (StringsKt.isBlank(this.thumbnailUrl.value) || this.response.code() >= 400) {
            this.result.setValue("");
            this.result.setIco("/");
            SearchFragment searchFragment = this.this$0;
            SearchVo searchVo = this.result;
            ImageView imageView = this.thumbnail;
            searchFragment.showIconFallback(searchVo, imageView);
            return;
        }
        // The SearchVo is updated before the fragment call, so loadBase64Icon receives it already
        // holding the new value and icon. For example, a non-blank URL with status 200 takes this
        // path.
        this.result.setValue(this.thumbnailUrl.value);
        this.result.setIco(this.strApp);
        SearchFragment searchFragment2 = this.this$0;
        SearchVo searchVo2 = this.result;
        ImageView imageView2 = this.thumbnail;
        searchFragment2.loadBase64Icon(searchVo2, imageView2);
    }
}
