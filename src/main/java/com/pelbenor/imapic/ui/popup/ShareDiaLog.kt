/*
 * Shows a share dialog with three targets and passes the chosen one to the Umeng share SDK as a
 * web link card. Callers set text, URL and page data on ShareDiaLogBuilder, whose prepareArguments
 * packs them into the fragment's argument Bundle under fixed keys. showShare reads the same keys
 * back, so the two sets of key strings must match exactly. build inflates the layout and wires
 * each row to showShare with its platform. After a share the SDK reports as successful, page type
 * 1 or 2 sends a background request carrying the page ID.
 */
package com.pelbenor.imapic.ui.popup

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.view.dialog.BaseDialogFragment
import com.pelbenor.imapic.view.dialog.DialogBuilder
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.schedulers.Schedulers

class ShareDiaLog : BaseDialogFragment(){


    companion object {
        fun createBuilder(context: FragmentActivity): ShareDiaLogBuilder {
            return ShareDiaLogBuilder(context)
        }
    }

    /**
     * Every setter returns this so calls can be chained; the values reach the dialog only through
     * the Bundle built by prepareArguments.
     */
    class ShareDiaLogBuilder(context: FragmentActivity) : DialogBuilder<ShareDiaLogBuilder>(context, ShareDiaLog::class.java) {

        var shareContext : String = ""
        var shareUrl : String = ""
        var shareTitle : String = ""
        var imageUrl : String =""
        /**
         * -1 matches neither branch in onResult, so a share without setPageType never sends a
         * report request.
         */
        var pageType : Int =-1
        var pageTypeID : Int =-1

        fun setUrl(shareContextData : String) : ShareDiaLogBuilder{
           shareUrl = shareContextData
            return this
        }


        fun setContext(shareContextData : String) : ShareDiaLogBuilder{
            shareContext = shareContextData
            return this
        }

        fun setTitle(shareContextData : String) : ShareDiaLogBuilder{
            shareTitle = shareContextData
            return this
        }

        fun setImageUrl(shareimageUrl : String) : ShareDiaLogBuilder{
            imageUrl = shareimageUrl
            return this
        }

        fun setPageType(sharePageType:Int):ShareDiaLogBuilder{
            pageType = sharePageType
            return this
        }
        fun setPageTypeID(sharePageTypeID:Int):ShareDiaLogBuilder{
            pageTypeID = sharePageTypeID
            return this
        }
        /**
         * These delegate unchanged to the setters above and return the same builder.
         */
        fun setImageUrl_2(shareimageUrl : String) = setImageUrl(shareimageUrl)
        fun setPageType_2(sharePageType:Int) = setPageType(sharePageType)
        fun setPageTypeID_2(sharePageTypeID:Int) = setPageTypeID(sharePageTypeID)


        /**
         * Key names here must match the getString and getInt calls in showShare; a mismatch makes
         * the dialog read null or 0 instead of the value that was set.
         */
        override fun prepareArguments(): Bundle {
            val data = Bundle()
            data.putString("shareContext",shareContext)
            data.putString("shareUrl",shareUrl)
            data.putString("shareTitle",shareTitle)
            data.putString("imageUrl",imageUrl)
            data.putInt("sharePageType",pageType)
            data.putInt("sharePageTypeID",pageTypeID)

            return data
        }

    }


    /**
     * Each row passes a different SHARE_MEDIA value, and onError uses that value to choose which
     * message to show.
     */
    override fun build(initialBuilder: Builder): Builder {
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.layout_share_dialog, null)

        view.findViewById<RelativeLayout>(R.id.UI_Wechat).setOnClickListener({
            //微信

            showShare(SHARE_MEDIA.WEIXIN)

        })
        view.findViewById<RelativeLayout>(R.id.UI_Friends).setOnClickListener({
            //朋友圈

            showShare(SHARE_MEDIA.WEIXIN_CIRCLE)

        })
        view.findViewById<RelativeLayout>(R.id.UI_QQ).setOnClickListener({
            //qq

            showShare(SHARE_MEDIA.QQ)

        })

        return initialBuilder.setView(view)
    }



    private fun showShare(shareMedia : SHARE_MEDIA){


        val bundle = arguments
        // If the fragment has no arguments, the whole block is skipped and tapping a row does
        // nothing.
        bundle?.let {

            var shareContext: String? = bundle.getString("shareContext")
            val shareUrl: String? = bundle.getString("shareUrl")
            val shareTitle  =  bundle.getString("shareTitle")
            // Only a null or empty title gets the default; a title of spaces is kept as is, unlike
            // the content check below, which trims first.
            val titleData : String? = if (shareTitle == null ||shareTitle.isEmpty()){
                 "得见"
            }
            else{
                bundle.getString("shareTitle")
            }

            val shareImaegIrl : String? = bundle.getString("imageUrl")

            val shareType = bundle.getInt("sharePageType")
            val shareTypeId = bundle.getInt("sharePageTypeID")


            // isTrimEmpty treats null, "" and whitespace such as "   " alike, so any of these is
            // replaced by the fixed default description.
            if(StringUtils.isTrimEmpty(shareContext)){
                shareContext = "得见 - 家居场景化智能导购"
            }

            // The thumbnail is always the launcher icon resource.
            val logo = UMImage(activity,R.mipmap.ic_launcher)




            val web =  UMWeb(shareUrl)

            web.title = titleData //标题
            web.setThumb(logo)  //缩略图
            web.description = shareContext
            val weixinShareAction = ShareAction(activity)

            weixinShareAction
                    .setPlatform(shareMedia)
                    .withMedia(web)
                    .setCallback(object : UMShareListener{
                        override fun onResult(p0: SHARE_MEDIA?) {
                            // For example, pageType 2 with pageTypeID 15 calls getDesignShare(15);
                            // any other type, including the default -1, sends nothing.
                            when(shareType){
                                1 ->{
                                   // The request is subscribed on an IO thread with no result or
                                   // error handler, so the share flow never waits for it.
                                   RetrofitManager.getInstance().apiService().getPhotoShare(shareTypeId)
                                           .subscribeOn(Schedulers.io())
                                           .observeOn(Schedulers.io())
                                           .subscribe()
                                }
                                2->{
                                    RetrofitManager.getInstance().apiService().getDesignShare(shareTypeId)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(Schedulers.io())
                                            .subscribe()
                                }
                            }
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                            LogUtils.i("分享onCancel   "+p0)
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            // WeChat and Moments show a toast and write an error log, QQ shows
                            // only a toast, and other platforms are ignored. A null throwable
                            // appends the text "null".
                            when(p0){
                                SHARE_MEDIA.WEIXIN->{
                                    ToastUtils.showLong("目前您的微信版本过低或未安装微信,需要安装微信才能使用 "+p1?.message)
                                    LogUtils.e("目前您的微信版本过低或未安装微信,需要安装微信才能使用 "+p1?.message)

                                }
                                SHARE_MEDIA.WEIXIN_CIRCLE->{

                                    LogUtils.e("目前您的微信版本过低或未安装微信,需要安装微信才能使用 "+p1?.message)
                                    ToastUtils.showLong("目前您的微信版本过低或未安装微信,需要安装微信才能使用 "+p1?.message)

                                }
                                SHARE_MEDIA.QQ->{
                                    ToastUtils.showLong("目前您的QQ版本过低或未安装QQ,需要安装QQ才能使用 "+p1?.message)

                                }
                                else->{

                                }
                            }

                        }

                        // The dialog is dismissed as soon as the SDK starts the share, before any
                        // result or error arrives.
                        override fun onStart(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                    }).share()


        }

    }


}
