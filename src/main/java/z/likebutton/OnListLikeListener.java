/*
 * Same callback pair as OnLikeListener, but passing a ListLikeButton instead.
 */
package z.likebutton;

/**
 * 非常类似爱心和点赞的监听接口
 * 当有喜欢的动作的时候会回调liked方法，unLiked则是相反的动作
 */
public interface OnListLikeListener {

    void liked(ListLikeButton listLikeButton);

    void unLiked(ListLikeButton listLikeButton);

}
