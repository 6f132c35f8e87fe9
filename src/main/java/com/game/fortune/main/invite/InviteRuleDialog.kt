/*
 * Shows a cancelable rules dialog with two weekly bonus tables, one built from the DIRECT list and
 * one from the INDIRECT list, each through a BonusRuleAdapter. onCreate inflates the layout, binds
 * both tables, makes the action and close buttons dismiss the dialog, and sets its size. The
 * constructor is private, so instances come only from create.
 */
package com.game.fortune.main.invite

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import unnamed.BonusRuleAdapter
import unnamed.ViewClickUtils
import unnamed.inflateLayout
import unnamed.setSizePercent

class InviteRuleDialog private constructor(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {
    companion object {
        fun create(context: Context): InviteRuleDialog {
            return InviteRuleDialog(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = inflateLayout(R.layout.layout_dialog_invite_rule)
        content.findViewById<RecyclerView>(R.id.invite_rules_weekly_bonus1).adapter =
            BonusRuleAdapter(getWeeklyBonus(InviteFriendsType.DIRECT))
        content.findViewById<RecyclerView>(R.id.invite_rules_weekly_bonus2).adapter =
            BonusRuleAdapter(getWeeklyBonus(InviteFriendsType.INDIRECT))

        // A single listener serves both buttons, and the dismiss call runs through throttleClick.
        val listener = View.OnClickListener {
            ViewClickUtils.throttleClick(it) { dismiss() }
        }
        content.findViewById<View>(R.id.dialog_invite_rule_action).setOnClickListener(listener)
        content.findViewById<View>(R.id.dialog_invite_rule_close).setOnClickListener(listener)
        setSizePercent(content)
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Returns pairs of label and percentage strings. Each label is a single number or a range such
     * as "7-9".
     */
    private fun getWeeklyBonus(@InviteFriendsType type: Int): List<Pair<String, String>> {
        when (type) {
            InviteFriendsType.DIRECT -> {
                return listOf(
                    Pair("1", "25%"),
                    Pair("2", "15%"),
                    Pair("3", "10%"),
                    Pair("4", "7%"),
                    Pair("5", "6%")
                )
            }
            InviteFriendsType.INDIRECT -> {
                return listOf(
                    Pair("6", "5%"),
                    Pair("7-9", "4%"),
                    Pair("10-12", "3%"),
                    Pair("13-15", "2%"),
                    Pair("16-20", "1%")
                )
            }
        }
        // Reached only for a type other than DIRECT or INDIRECT, because both of those branches
        // return.
        return emptyList()
    }

}
