/*
 * Shows the privacy notice as HTML text and reports agree or refuse to optional listeners, without
 * closing itself. After the text is set, makeLinksClickable replaces each URLSpan with an
 * UrlClickSpan. An UrlClickSpan opens its address in a viewing activity and draws the link in a
 * fixed colour. Any click routed to onClick that is not from the agree button counts as a refusal.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    TextView contentView;
    private Context context;
    private OnRefuseListener refuseListener;
    private OnAgreeListener agreeListener;

    /**
     * Keeps the URL and a context so that a tap can open the address with an ACTION_VIEW intent.
     */
    private static class UrlClickSpan extends ClickableSpan{
        private String url;
        private Context context;
        UrlClickSpan(String url, Context context){
            this.context=context;
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            //点击后跳转到设置的url网站
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Calling super first keeps the standard link styling, such as the underline, before
            // the colour is replaced.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#F7963F"));//设置url的字体颜色
        }
    }

    private static void makeLinksClickable(Context context,TextView textView) {
        // A movement method makes the TextView deliver taps to clickable spans. It also makes the
        // TextView hold its text as a Spannable, which the check below relies on.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)text;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // The copy starts with all the spans of the original. Clearing them drops the old
            // URLSpans and any formatting spans, and only the link ranges get new spans.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for (URLSpan urlSpan : urlSpans) {
                UrlClickSpan myURLSpan=new UrlClickSpan(urlSpan.getURL(),context);
                // Each new span covers the same start and end as the URLSpan it replaces.
                // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end.
                style.setSpan(myURLSpan,sp.getSpanStart(urlSpan),sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    public PrivacyDialog(Context context) {
        super(context, R.style.dialog);
        this.context=context;
    }

    public void setOnRefuseListener(OnRefuseListener listener) {
        this.refuseListener=listener;
    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        this.agreeListener=listener;
    }

    public interface OnRefuseListener {
        void onRefuse();
    }

    public interface OnAgreeListener {
        void onAgree();
    }

    @Override
    public void onClick(View view) {
        // No dismiss follows either branch, so the caller's listener decides whether the dialog
        // closes.
        if (view.getId() == R.id.agree_button) {
            if (agreeListener!=null) {
                agreeListener.onAgree();
            }
        } else {
            if (refuseListener!=null) {
                refuseListener.onRefuse();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_privacy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = this.getWindow();
            Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        contentView=findViewById(R.id.content_text);
        // The text holds one anchor for the privacy policy and one <br>. Html.fromHtml turns these
        // into a URLSpan and a newline.
        String content="我们非常重视您的隐私保护和个人信息保护，我们特别提示您在使用学堂通-教师端前，阅读隐私政策，"
                + "以了解我们在手机和使用您相关个人信息的处理规则。<br>"
                + "请仔细阅读<a href='http://www.campus-app.example/publish/html/privacy_jsjh.html'>《隐私政策》</a>，我们将严格按照政策内容"
                + "使用和保护您的个人信息，为您提供更好的服务，感谢您的信任。";
        contentView.setText(Html.fromHtml(content));
        findViewById(R.id.agree_button).setOnClickListener(this);
        findViewById(R.id.refuse_button).setOnClickListener(this);
        // This must run after setText, because it reads the spans that Html.fromHtml produced.
        makeLinksClickable(context,contentView);
    }
}
