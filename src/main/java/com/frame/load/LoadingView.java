/*
 * Overlay frame that shows an image, a message and a reload button for the loading, empty,
 * no-network and request-error states, and swaps to a caller-supplied content view once loading is
 * done. Callers first set the content view with setDisplayView and the per-state image and text
 * through the chainable config setters, then drive the display with setState. Each state except
 * the finished one fills the shared image, text and button from the stored Config before showing
 * this frame. Reload clicks are handed to the registered OnReloadListener.
 */
package com.frame.load;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.frame.update.utils.Res;

public class LoadingView extends FrameLayout {

    /**
     * State codes accepted by setState; any other value leaves the display unchanged because the
     * switch has no default branch.
     */
    public static final int STATE_LOADING =1;
    public static final int STATE_EMPTY =2;
    public static final int STATE_NO_NET =3;
    public static final int STATE_ERROR =4;
    public static final int STATE_LOADING_OK =5;
    private ImageView mLoadingImg;
    private TextView mLoadMsg;
    private Button mLoadBtn;
    private OnReloadListener mOnReloadListener;
    private Config mConfig;
    private Context mContext;
    private View rootView;

    /**
     * Lint annotation that limits int parameters such as setState's to the five state constants.
     */
    @IntDef({STATE_LOADING, STATE_EMPTY, STATE_NO_NET, STATE_ERROR,STATE_LOADING_OK})
    public @interface State {}

    private View displayView;
    /**
     * Callback fired when the reload button is tapped.
     */
    public interface OnReloadListener {
         void reloadDate();
    }


    public LoadingView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; inflates the layout into this frame and finds the child
     * views by name through Res, so the layout must define ids with exactly these names.
     */
    private void init(Context context) {
        mContext = context;
        mConfig = new Config();
        // With attachToRoot true, inflate returns the root it attached to, so rootView is this
        // LoadingView itself and hiding it hides the whole overlay.
        rootView = LayoutInflater.from(context).inflate(Res.layout(mContext,"scbc_load_view"), this, true);
        mLoadingImg = (ImageView) findViewById(Res.id(mContext,"loading_img_load"));
        mLoadMsg = (TextView) findViewById(Res.id(mContext,"loading_tv_load"));
        mLoadBtn = (Button) findViewById(Res.id(mContext,"loading_btn_load"));
        // A click with no listener registered is ignored.
        mLoadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReloadListener != null){
                    mOnReloadListener.reloadDate();
                }
            }
        });

    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }


    public View getDisplayView() {
        return displayView;
    }

    /**
     * Must be called before setState, which uses this view as the content shown in place of the
     * overlay.
     */
    public void setDisplayView(View displayView) {
        this.displayView = displayView;
    }

    /**
     * Throws NullPointerException when no display view has been set. The four overlay states keep
     * the content INVISIBLE so it still holds its layout space, while the finished state makes
     * this overlay GONE.
     */
    public void setState(@State int state) {
        if (displayView == null) {
            throw new NullPointerException("大兄弟、你还没设置加载完成索要显示的布局");
        }
        switch (state) {
            case STATE_LOADING:
                setLoadingState();
                rootView.setVisibility(VISIBLE);
                displayView.setVisibility(INVISIBLE);
                break;
            case STATE_EMPTY:
                setDataEmptyState();
                rootView.setVisibility(VISIBLE);
                displayView.setVisibility(INVISIBLE);
                break;
            case STATE_NO_NET:
                setNetErrorState();
                rootView.setVisibility(VISIBLE);
                displayView.setVisibility(INVISIBLE);
                break;
            case STATE_ERROR:
                setRequestErrorState();
                rootView.setVisibility(VISIBLE);
                displayView.setVisibility(INVISIBLE);
                break;
            // Only this state skips the Config lookup, since the overlay is removed.
            case STATE_LOADING_OK:
                rootView.setVisibility(GONE);
                displayView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Holds the image resource and message for each state; unset fields stay 0 or null until the
     * matching config setter is called.
     */
    protected class Config {
        public int dataEmptyStateImgRes;
        public CharSequence dataEmptyStateMsg;
        public int loadingStateImgRes;
        public CharSequence loadingStateMsg;
        public int netErrorStateImgRes;
        public CharSequence netErrorStateMsg;
        public int requestErrorStateImgRes;
        public CharSequence requestErrorStateMsg;
    }


    /**
     * Config setters return this so they can be chained, for example
     * view.setStateLoadingConfig(img, msg).setStateNetErrorConfig(img2, msg2).
     */
    public LoadingView setStateLoadingConfig(@DrawableRes int imgRes, String msg) {
        mConfig.loadingStateImgRes = imgRes;
        mConfig.loadingStateMsg = msg;
        return this;
    }

    /**
     * Resolves the string resource once, at call time, with getText, so styled text is kept.
     */
    public LoadingView setStateLoadingConfig(@DrawableRes int imgRes, @StringRes int msg) {
        mConfig.loadingStateImgRes = imgRes;
        mConfig.loadingStateMsg = mContext.getResources().getText(msg);
        return this;
    }

    private void setLoadingState() {
        mLoadingImg.setImageResource(mConfig.loadingStateImgRes);
        mLoadMsg.setText(mConfig.loadingStateMsg);
        // The loading state has no reload action, so the button is hidden; the other three states
        // show it.
        mLoadBtn.setVisibility(GONE);
    }

    public LoadingView setStateNetErrorConfig(@DrawableRes int imgRes, String msg) {
        mConfig.netErrorStateImgRes = imgRes;
        mConfig.netErrorStateMsg = msg;
        return this;
    }

    private void setNetErrorState() {
        mLoadingImg.setImageResource(mConfig.netErrorStateImgRes);
        mLoadMsg.setText(mConfig.netErrorStateMsg);
        // The net error, request error and empty states all reuse this same fixed button label.
        mLoadBtn.setText("重新加载");
        mLoadBtn.setVisibility(VISIBLE);
    }

    public LoadingView setStateRequestErrorConfig(@DrawableRes int imgRes, String msg) {
        mConfig.requestErrorStateImgRes = imgRes;
        mConfig.requestErrorStateMsg = msg;
        return this;
    }

    private void setRequestErrorState() {
        mLoadingImg.setImageResource(mConfig.requestErrorStateImgRes);
        mLoadMsg.setText(mConfig.requestErrorStateMsg);
        mLoadBtn.setText("重新加载");
        mLoadBtn.setVisibility(VISIBLE);
    }

    public LoadingView setStateDataEmptyConfig(@DrawableRes int imgRes, String msg) {
        mConfig.dataEmptyStateImgRes = imgRes;
        mConfig.dataEmptyStateMsg = msg;
        return this;
    }

    private void setDataEmptyState() {
        mLoadingImg.setImageResource(mConfig.dataEmptyStateImgRes);
        mLoadMsg.setText(mConfig.dataEmptyStateMsg);
        mLoadBtn.setText("重新加载");
        mLoadBtn.setVisibility(VISIBLE);
    }
}
