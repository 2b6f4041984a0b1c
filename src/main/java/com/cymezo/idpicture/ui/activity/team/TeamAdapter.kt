/*
 * Shows a list of team groups followed by one footer row that displays loading, empty or error
 * states. Each team row is drawn from its status string, and taps are reported through nullable
 * callback properties that the owner sets. The footer holder is saved when it is bound.
 * showLoading, hideLoading and showError change its views only after RecyclerView has bound that
 * last row, and each then calls notifyDataSetChanged.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.ui.viewholder.BaseItemAdapter
import com.cymezo.idpicture.util.TimeUtils
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.EmptyView
import com.cymezo.idpicture.view.LoadingView
import kotlinx.android.synthetic.main.item_team.view.*

class TeamAdapter(context: Context, teamGroup: List<TeamGroup>) :
    BaseItemAdapter<TeamGroup>(context, teamGroup) {

    // The Int passed to onShare and onItemClick is the adapter position of the row, which indexes
    // items directly.
    var onShare: ((Int) -> Unit)? = null
    var onRetry: (() -> Unit)? = null
    var onItemClick: ((Int) -> Unit)? = null
    var onHeadrtClick: ((Int) -> Unit)? = null


    // This is null until the footer row is bound. Until then the state methods below only trigger
    // a redraw.
    private var emptyHolder: EmptyHolder? = null

    override fun getItemCount(): Int {
        // The extra count is the footer row. With 4 teams, positions 0 to 3 are teams and position
        // 4 is the footer.
        return super.getItemCount() + 1
    }

    // The extra row right after the items holds the empty/loading footer.
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            items.size -> 3
            items.size + 1 -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> bindTeamItem(position, holder as ItemHolder)
            // No views are set here. The holder is kept so the state methods can toggle its
            // loading and empty views later.
            3 -> this.emptyHolder = holder as EmptyHolder
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ItemHolder(inflater.inflate(R.layout.item_team, parent, false))
            3 -> EmptyHolder(inflater.inflate(R.layout.order_list_empty, parent, false))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    private fun bindCreateButton(position: Int, holder: CreateHolder) {
        holder.itemView.findViewById<RelativeLayout>(R.id.reTeamCreate).setOnThrottledClickListener { onHeadrtClick?.invoke(position) }
    }

    private fun bindTeamItem(position: Int, holder: ItemHolder) {
        val teamGroup = items[position]
        holder.itemView.apply {
            setOnThrottledClickListener {
                // Taps are forwarded only for active, closed or expired teams, so a deleted row
                // ignores taps.
                if (teamGroup.status.contains("active") || teamGroup.status.contains("closed") || teamGroup.status.contains("expired")) {
                    onItemClick?.invoke(position)
                }
            }
            txtName.text = teamGroup.groupName
            spectype.text = teamGroup.photoSpec?.name
            // Shows filled and total places. For example, memberCount 3 and maxMembers 10 show
            // "3/10".
            txtNumber.text = "${teamGroup.memberCount}/${teamGroup.maxMembers}"


            // The first matching status wins. Active teams get a blue "in progress" badge and a
            // "share to team" button. Closed teams show "ended" and expired teams show "expired",
            // each with a "delete team" button. Deleted teams show "deleted" and hide the button.
            when {
                teamGroup.status.contains("active") -> {
                    txtStatus.text = "进行中"
                    txtButton.text = "分享给团队"
                    txtButton.visibility = View.VISIBLE
                    txtStatus.setBackgroundResource(R.drawable.bg_team_status_blue)
                }
                teamGroup.status.contains("closed") -> {
                    txtStatus.text = "已结束"
                    txtButton.visibility = View.VISIBLE
                    txtButton.text = "删除团队"
                    txtStatus.setBackgroundResource(R.drawable.bg_team_status_gray)
                }
                teamGroup.status.contains("deleted") -> {
                    txtStatus.text = "已删除"
                    txtButton.visibility = View.GONE
                    txtStatus.setBackgroundResource(R.drawable.bg_team_status_gray)
                }
                teamGroup.status.contains("expired") -> {
                    txtStatus.text = "已过期"
                    txtButton.visibility = View.VISIBLE
                    txtButton.text = "删除团队"
                    txtStatus.setBackgroundResource(R.drawable.bg_team_status_gray)
                }
            }

            // The deadline must be non-null when the row is bound, because !! throws otherwise.
            txtTime.text = "截止日期：" + TimeUtils.instance().formatDate(teamGroup.deadline!!)

            // Both the share and the delete label call onShare, so the listener must decide which
            // action to take from the team's status at that position.
            txtButton.setOnThrottledClickListener {
                onShare?.invoke(position)
            }
        }
    }


    fun showLoading() {
        // Shows the footer container with the spinner and hides the empty/error view.
        emptyHolder?.itemView?.apply {
            findViewById<FrameLayout>(R.id.order_bottom).visibility = View.VISIBLE
            findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            findViewById<LoadingView>(R.id.loadingView).visibility = View.VISIBLE
        }
        notifyDataSetChanged()
    }

    fun hideLoading() {
        // Hides the whole footer, for example once items have loaded.
        emptyHolder?.itemView?.apply {
            findViewById<FrameLayout>(R.id.order_bottom).visibility = View.GONE
            findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
        }
        notifyDataSetChanged()
    }

    fun showError(e: Throwable?) {
        emptyHolder?.itemView?.apply {
            findViewById<FrameLayout>(R.id.order_bottom).visibility = View.VISIBLE
            findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
            // Clears the footer background and hides its divider, so the error or empty state
            // stands alone.
            findViewById<FrameLayout>(R.id.order_bottom).setBackgroundDrawable(null)
            findViewById<View>(R.id.empty_line).visibility = View.GONE

            val emptyState = findViewById<EmptyView>(R.id.emptyView)
            when (e) {
                is ApiException -> emptyState.showNetworkError { onRetry?.invoke() }
                // A null error means loading succeeded but there are no teams. The footer then
                // shows a "nothing here yet, go create one" message and picture, with no retry
                // action.
                null -> {
                    emptyState.showEmptyState("空空如也，快去创建一个吧！", "") { }
                    emptyState.setImage(this@TeamAdapter.context.getDrawableCompat(R.drawable.robot_take_photo))
                }
                else -> emptyState.showErrorState { onRetry?.invoke() }
            }
        }
        notifyDataSetChanged()
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class CreateHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
