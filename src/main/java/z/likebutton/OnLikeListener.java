/*
 * Callback pair receiving the LikeButton whose state turned liked or unliked.
 */
package z.likebutton;

/**
 * 类似爱心和点赞的监听接口
 * 当有喜欢的动作的时候会回调liked方法，unLiked则是相反的动作
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);

}
