/*
 * Puts the flat comment list from the server into display order. compose links each reply to its
 * parent through a SparseArray keyed by comment id, and serialize walks the tree depth first so
 * each reply follows its parent. result chains the two and appends to the caller's list without
 * clearing it.
 */
package com.torberio.font.extended.campaign.helper;

import android.util.SparseArray;

import com.torberio.font.extended.campaign.bean.CampaignComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaign评论存储和展示的辅助类
 */
public class CampaignCommentComposeHelper {

    /**
     * 将评论组合成链表形式
     * @param comments 从服务器返回的评论数据
     */
    private static List<CampaignComment> compose(List<CampaignComment> comments) {
        if (comments == null || comments.isEmpty()) {
            return comments;
        }

        List<CampaignComment> results = new ArrayList<CampaignComment>();

        SparseArray<CampaignComment> array = new SparseArray<CampaignComment>();
        for (CampaignComment comment : comments) {
            array.put(comment.getCommentId(), comment);
        }

        for (CampaignComment comment : comments) {
            // Parent id 0 marks a top-level comment. A reply whose parent is not in this batch is
            // neither a root nor attached, so it drops out.
            if (comment.getCommentParentId() == 0) {
                results.add(comment);
                continue;
            }
            CampaignComment parentComment = array.get(comment.getCommentParentId());
            // The contains check stops a child from being added twice when the same objects are
            // composed again.
            if (parentComment != null && !parentComment.getChildComments().contains(comment)) {
                parentComment.addChild(comment);
            }
        }

        return results;
    }

    /**
     * 将链表结构的评论进行序列化
     */
    private static void serialize(List<CampaignComment> comments, List<CampaignComment> target) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        for (CampaignComment comment : comments) {
            // Pre-order walk: for A(id 1, parent 0), B(2, parent 1), C(3, parent 0) and D(4,
            // parent 2), the output is A, B, D, C.
            target.add(comment);
            if (comment.hasChildCampaignComment()) {
                serialize(comment.getChildComments(), target);
            }
        }
    }

    public static void result(List<CampaignComment> comments, List<CampaignComment> target) {
        serialize(compose(comments), target);
    }
}
