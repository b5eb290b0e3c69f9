/*
 * Walks the condition tree depth first, appending SQL text to the caller's StringBuilder and
 * adding one argument per placeholder to the caller's list, so the two stay in step. For example
 * AND(SUBJECT CONTAINS "foo", READ EQUALS "1") becomes "(subject LIKE ?) AND (read = ?)" with the
 * arguments "%foo%" and "1".
 */
package com.evledex.thinkmail.lib.search;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.search.SearchSpecification.Attribute;
import com.evledex.thinkmail.lib.search.SearchSpecification.SearchCondition;

import java.util.List;

/**
 * Turns a condition tree into an SQL WHERE clause over EmailProvider's message columns, with the
 * values as arguments. A leaf becomes "column op ?"; an inner node
 * "(left) AND (right)" or "(left) OR (right)".
 */
public class SqlQueryBuilder {

    public static void buildWhereClause(Account account, ConditionsTreeNode node, StringBuilder query,
            List<String> selectionArgs) {
        if (node == null) {
            return;
        }
        // A node with no children is a leaf and must carry a condition; for an inner node the
        // operator's enum name is used as the SQL keyword.
        if (node.mLeft == null && node.mRight == null) {
            appendCondition(node.mCondition, query, selectionArgs);
        } else {
            query.append("(");
            buildWhereClause(account, node.mLeft, query, selectionArgs);
            query.append(") ");
            query.append(node.mValue.name());
            query.append(" (");
            buildWhereClause(account, node.mRight, query, selectionArgs);
            query.append(")");
        }
    }

    private static void appendCondition(SearchCondition condition, StringBuilder query,
            List<String> selectionArgs) {
        switch (condition.field) {
            // Message contents match if either the text or the HTML body matches, so the value is
            // added to the arguments twice, once per placeholder.
            case MESSAGE_CONTENTS:
                query.append("(");
                appendExprRight(condition, "text_content", query, selectionArgs);
                query.append(" OR ");
                appendExprRight(condition, "html_content", query, selectionArgs);
                query.append(")");
                break;
            case ATTACH_NAME:
                // Attachment names are in their own table, so the message is selected by id
                // through a subquery on attachments.
                query.append("id IN (SELECT message_id FROM attachments WHERE ");
                appendExprRight(condition, "name", query, selectionArgs);
                query.append(")");
                break;
            default:
                appendExprRight(condition, getColumnName(condition), query, selectionArgs);
                break;
        }
    }

    private static String getColumnName(SearchCondition condition) {
        // MESSAGE_CONTENTS and ATTACH_NAME never reach this switch because appendCondition handles
        // them first.
        switch (condition.field) {
            case SENDER:
                return "sender_list";
            case TO:
                return "to_list";
            case SUBJECT:
                return "subject";
            case UID:
                return "uid";
            case READ:
                return "read";
            case ATTACHMENT_COUNT:
                return "attachment_count";
            case THREAD_ID:
                return "root";
            case FOLDER:
                return "name";
            case FLAGGED:
                return "flagged";
            case TODO:
                return "todo";
            default:
                throw new IllegalArgumentException("Unhandled field " + condition.field);
        }
    }

    private static void appendExprRight(SearchCondition condition, String column, StringBuilder query,
            List<String> selectionArgs) {
        String value = condition.value;
        query.append(column);
        Attribute attribute = condition.attribute;
        switch (attribute) {
            // CONTAINS wraps the value in % wildcards and returns early so the value is not added
            // a second time below.
            case CONTAINS:
                query.append(" LIKE ?");
                selectionArgs.add("%" + value + "%");
                return;
            case EQUALS:
                query.append(" = ?");
                break;
            case NOT_EQUALS:
                query.append(" != ?");
                break;
            case GREATER:
                query.append(" > ?");
                break;
        }
        // Every other comparison binds the value unchanged.
        selectionArgs.add(value);
    }
}
