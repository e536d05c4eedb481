/*
 * Each adapter call reads the board and the other shared maps from DataController, so a
 * notifyDataSetChanged picks up their latest state. getView binds a recycled row and gives its
 * grid a fresh AttendeesGridAdapter. Both the row and the grid cells share one click listener,
 * which leads to openContaxt or openContaxtInvitation. openContaxt opens a cached contaxt at once;
 * otherwise it marks the id in the loading map and fetches it. The fetch listener clears the mark,
 * fills the contaxt and users caches and then opens the contaxt.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.ContaxtsGetRequest;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.CheatSheet;
import com.renbezo.contaxt.view.NonScrollableGridView;
import com.renbezo.contaxt.view.VerbTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home list, read from DataController.getBoard() on every call: first the open
 * invitations, then the contaxts, each in the board's order. A missing board or list counts as
 * empty. A tap opens the contaxt or the invitation.
 */
public class HomeListAdapter extends BaseAdapter {

    /**
     * Avatar cells in a row's attendee grid; equals the grid's numColumns in home_list_item.
     */
    private static final int MAX_ATTENDEE_CELLS = 7;

    /**
     * Supplies resources, the spice manager, dp2px, showOffline and checkRequestException, and
     * starts the next activities.
     */
    private HomeActivity homeActivity;
    private LayoutInflater inflater;

    public HomeListAdapter(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
        inflater = (LayoutInflater) homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the board's own list when there is one, and a new empty list otherwise, so callers
     * never see null.
     */
    private List<ContaxtInvitations> getInvitations() {
        Board board = DataController.getBoard();
        if (board == null || board.getContaxtInvitationSummaries() == null) {
            return new ArrayList<ContaxtInvitations>();
        }
        return board.getContaxtInvitationSummaries();
    }

    private List<Contaxt> getContaxts() {
        Board board = DataController.getBoard();
        if (board == null || board.getContaxtSummaries() == null) {
            return new ArrayList<Contaxt>();
        }
        return board.getContaxtSummaries();
    }

    @Override
    public int getCount() {
        // Recomputed on every call. Example: 2 invitations and 3 contaxts give 5 rows.
        return getInvitations().size() + getContaxts().size();
    }

    /**
     * A ContaxtInvitations for the first positions, a Contaxt after them.
     */
    @Override
    public Object getItem(int position) {
        // Invitations take the first positions. Example: with 2 invitations, position 3 maps to
        // contaxt index 1.
        List<ContaxtInvitations> invitations = getInvitations();
        if (position < invitations.size()) {
            return invitations.get(position);
        }
        return getContaxts().get(position - invitations.size());
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the invitation or from the contaxt, whichever sits at this position.
        Object item = getItem(position);
        if (item instanceof ContaxtInvitations) {
            return ((ContaxtInvitations) item).getId();
        }
        return ((Contaxt) item).getId();
    }

    /**
     * Rows are recycled, so every bind sets each view it may change.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row gets its holder attached as the tag. A recycled row reuses the holder it
        // already has, so findViewById runs only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_list_item, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.logoImageView = (ImageView) convertView.findViewById(R.id.logo_image_view);
            viewHolder.progressBar = convertView.findViewById(R.id.progress_bar);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.description);
            viewHolder.iconMute = convertView.findViewById(R.id.icon_mute);
            viewHolder.unsentMessageAlert = convertView.findViewById(R.id.unsent_message_alert);
            viewHolder.bubble = convertView.findViewById(R.id.bg_messages_notification);
            viewHolder.bubble99 = convertView.findViewById(R.id.bg_messages_notification_99);
            viewHolder.notificationsTextView = (TextView) convertView.findViewById(R.id.notifications_text_view);
            viewHolder.profileGridView = (NonScrollableGridView) convertView.findViewById(R.id.profile_grid_view);
            viewHolder.toInvitation = convertView.findViewById(R.id.to_invitation);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Object item = getItem(position);
        final View.OnClickListener onClickListener;
        final Contaxt contaxt;

        if (item instanceof ContaxtInvitations) {
            final ContaxtInvitations contaxtInvitation = (ContaxtInvitations) item;
            // The logo, title and attendee grid of an invitation row come from the contaxt summary
            // inside the invitation.
            contaxt = contaxtInvitation.getContaxtSummary();

            viewHolder.descriptionTextView.setText(homeActivity.getResources().getString(
                    R.string.invited_you, contaxtInvitation.getInviter().getFullName()));
            viewHolder.toInvitation.setVisibility(View.VISIBLE);
            // An invitation shows no loading, mute, upload or unread state.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.iconMute.setVisibility(View.GONE);
            viewHolder.unsentMessageAlert.setVisibility(View.GONE);
            showUnreadMessageCount(viewHolder, 0);

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContaxtInvitation(contaxtInvitation);
                }
            };
        } else {
            contaxt = (Contaxt) item;

            viewHolder.descriptionTextView.setText(contaxt.getShortDescription());
            viewHolder.toInvitation.setVisibility(View.GONE);
            // The row shows loading while openContaxt's fetch for this id is running.
            viewHolder.progressBar.setVisibility(
                    DataController.getLoadingContaxtMap().containsKey(contaxt.getId()) ? View.VISIBLE : View.GONE);
            viewHolder.iconMute.setVisibility(contaxt.isMuted() ? View.VISIBLE : View.GONE);
            // An image of this contaxt failed to upload (set by HomeActivity or ContaxtActivity).
            Message unsentMessage = DataController.getUnsentMessagesMap().get(contaxt.getId());
            viewHolder.unsentMessageAlert.setVisibility(
                    unsentMessage != null && unsentMessage.isUploadFailed() ? View.VISIBLE : View.GONE);
            showUnreadMessageCount(viewHolder, contaxt.getUnreadMessageCount());

            // The position at bind time, which openContaxt stores in the loading map.
            final int contaxtPosition = position;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContaxt(contaxt, contaxtPosition);
                }
            };
        }

        // The contaxt logo is loaded into the row, with a placeholder shown until it arrives.
        SwiftPicasso.getPicasso().load(contaxt.getLogoUrl())
                .placeholder(R.drawable.contaxt_preloading).into(viewHolder.logoImageView);
        viewHolder.titleTextView.setText(contaxt.getTitle());

        // A new grid adapter on each bind, so a recycled row never keeps the previous contaxt's
        // avatars.
        viewHolder.profileGridView.setAdapter(new AttendeesGridAdapter(contaxt, onClickListener));

        // The whole row answers a tap the same way as its avatar cells.
        convertView.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * As the contaxt header shows it: no bubble without unread messages, the count on the small
     * bubble below 100, "99+" on the wide bubble from 100 on.
     */
    private void showUnreadMessageCount(ViewHolder viewHolder, int unreadMessageCount) {
        // Zero or a negative count hides the text and both bubbles. Example: 5 shows "5" on the
        // small bubble, and 150 shows "99+" on the wide one.
        if (unreadMessageCount <= 0) {
            viewHolder.bubble.setVisibility(View.GONE);
            viewHolder.bubble99.setVisibility(View.GONE);
            viewHolder.notificationsTextView.setVisibility(View.GONE);
        } else {
            viewHolder.notificationsTextView.setVisibility(View.VISIBLE);
            if (unreadMessageCount < 100) {
                viewHolder.bubble.setVisibility(View.VISIBLE);
                viewHolder.bubble99.setVisibility(View.GONE);
                viewHolder.notificationsTextView.setText(Integer.toString(unreadMessageCount));
            } else {
                viewHolder.bubble.setVisibility(View.GONE);
                viewHolder.bubble99.setVisibility(View.VISIBLE);
                viewHolder.notificationsTextView.setText("99+");
            }
        }
    }

    /**
     * A cached contaxt opens at once, also offline. Otherwise it is fetched while its row shows the
     * loading state; a second tap meanwhile does nothing. HomeActivity clears the loading map in
     * onStart.
     */
    private void openContaxt(final Contaxt contaxtSummary, int position) {
        Contaxt cachedContaxt = DataController.getContaxtMap().get(contaxtSummary.getId());
        if (cachedContaxt != null) {
            startContaxtActivity(cachedContaxt);
        } else if (!ConnectionChangeReceiver.isConnected()) {
            // Only an uncached contaxt needs the network, so the offline notice applies to it
            // alone.
            homeActivity.showOffline();
        } else if (!DataController.getLoadingContaxtMap().containsKey(contaxtSummary.getId())) {
            // The value is the row's position when the fetch started.
            DataController.getLoadingContaxtMap().put(contaxtSummary.getId(), position);
            // Redraws the rows so the progress bar appears through the loading check in getView.
            notifyDataSetChanged();
            ContaxtsGetRequest request = new ContaxtsGetRequest(contaxtSummary.getId(), null);
            homeActivity.getSpiceManager().execute(request, new ContaxtGetRequestListener(contaxtSummary.getId()));
        }
    }

    /**
     * The full contaxt goes to ContaxtActivity as the "contaxt" extra.
     */
    private void startContaxtActivity(Contaxt contaxt) {
        Intent intent = new Intent(homeActivity, ContaxtActivity.class);
        intent.putExtra("contaxt", contaxt);
        homeActivity.startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The invitation goes to AcceptInvitationActivity as the "contaxtInvitation" extra.
     */
    private void openContaxtInvitation(ContaxtInvitations contaxtInvitation) {
        Intent intent = new Intent(homeActivity, AcceptInvitationActivity.class);
        intent.putExtra("contaxtInvitation", contaxtInvitation);
        homeActivity.startActivity(intent);
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Caches the fetched contaxt and its attendees, as HomeActivity does, then opens it.
     */
    private class ContaxtGetRequestListener implements RequestListener<Contaxt> {
        /**
         * The requested id, kept so the loading mark can be removed even when the request fails.
         */
        private Integer contaxtId;

        public ContaxtGetRequestListener(final Integer contaxtId) {
            this.contaxtId = contaxtId;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // The mark is removed before the redraw so the row's progress bar hides, and a later
            // tap can fetch again.
            DataController.getLoadingContaxtMap().remove(contaxtId);
            notifyDataSetChanged();
            homeActivity.checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final Contaxt contaxt) {
            DataController.getLoadingContaxtMap().remove(contaxtId);
            notifyDataSetChanged();
            // With the contaxt cached and saved, the next tap on this row opens it at once through
            // the cache check in openContaxt.
            DataController.getContaxtMap().put(contaxt.getId(), contaxt);
            DataController.saveContaxtMap();
            // Attendees already in the users map keep their stored entry; only unknown ids are
            // added.
            for (User user : contaxt.getAttendees()) {
                if (!DataController.getUsersMap().containsKey(user.getId())) {
                    DataController.getUsersMap().put(user.getId(), user);
                }
            }
            // The users map is saved once, after the whole attendee loop.
            DataController.saveUsersMap();
            // The contaxt opens only after both caches are updated.
            startContaxtActivity(contaxt);
        }
    }

    /**
     * One line of attendee avatars. When the contaxt has more attendees than cells, the last cell
     * shows "+n" for the rest instead. A long press shows the attendee's name, or the attendee
     * count on the last cell; a tap opens the row.
     */
    private class AttendeesGridAdapter extends BaseAdapter {

        /**
         * The avatars to draw, taken from the start of the summary's attendee list.
         */
        private List<User> attendees;
        /**
         * The attendees without an avatar cell; the "+n" cell appears only when this is above
         * zero.
         */
        private int more;
        /**
         * The total shown in the long-press text of the "+n" cell.
         */
        private int attendeeCount;
        private View.OnClickListener onClickListener;

        public AttendeesGridAdapter(Contaxt contaxt, View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            // A summary may list only some of its attendees, or none.
            List<User> summaryAttendees = contaxt.getAttendees() != null ? contaxt.getAttendees() : new ArrayList<User>();
            // Without a count from the server, the listed attendees are taken as all of them.
            attendeeCount = contaxt.getAttendeeCount() != null ? contaxt.getAttendeeCount() : summaryAttendees.size();
            // One cell is kept free for "+n" only when the count exceeds the cells. Example: count
            // 10 with 8 listed gives min(8, 6) = 6 avatars.
            int avatars = Math.min(summaryAttendees.size(),
                    attendeeCount > MAX_ATTENDEE_CELLS ? MAX_ATTENDEE_CELLS - 1 : MAX_ATTENDEE_CELLS);
            attendees = summaryAttendees.subList(0, avatars);
            // Continuing the example, 10 - 6 gives "+4" in the seventh cell. With a count of 12
            // and 3 listed, 3 avatars and "+9" show.
            more = Math.max(0, attendeeCount - avatars);
        }

        @Override
        public int getCount() {
            // Continuing the example: 6 avatars plus one "+n" cell make 7 cells.
            return attendees.size() + (more > 0 ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < attendees.size() ? attendees.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The "+n" cell has no user, so it gets -1.
            return position < attendees.size() ? attendees.get(position).getId() : -1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The two types keep avatar cells and "+n" cells apart, so each branch of getView only
            // gets back a view of its own kind.
            return position < attendees.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is a 36dp square.
            int size = homeActivity.dp2px(36);

            if (position < attendees.size()) {
                User attendee = attendees.get(position);
                // A recycled avatar cell keeps its size and scale type, so only the image, the
                // long-press text and the listener are set again.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(homeActivity);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                SwiftPicasso.getPicasso().load(attendee.getAvatarWithAlphaMaskUrl())
                        .placeholder(R.drawable.user_preloading).fit().into(imageView);
                CheatSheet.setup(imageView, attendee.getFullName());
                imageView.setOnClickListener(onClickListener);
                return imageView;
            } else {
                // A recycled "+n" cell keeps its styling, so only the text, the long-press text
                // and the listener are set again.
                TextView moreTextView = (TextView) convertView;
                if (moreTextView == null) {
                    moreTextView = new VerbTextView(homeActivity);
                    moreTextView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    moreTextView.setGravity(Gravity.CENTER);
                    moreTextView.setBackgroundResource(R.drawable.circle_moreusers);
                    moreTextView.setTextColor(homeActivity.getResources().getColor(R.color.white));
                }
                moreTextView.setText("+" + more);
                CheatSheet.setup(moreTextView, attendeeCount + " "
                        + homeActivity.getResources().getString(R.string.attendees));
                moreTextView.setOnClickListener(onClickListener);
                return moreTextView;
            }
        }
    }

    /**
     * Holds the views of one inflated row. It is stored as the row's tag and reused whenever the
     * row is recycled.
     */
    private static class ViewHolder {
        ImageView logoImageView;
        View progressBar;
        TextView titleTextView;
        TextView descriptionTextView;
        View iconMute;
        View unsentMessageAlert;
        View bubble;
        View bubble99;
        TextView notificationsTextView;
        NonScrollableGridView profileGridView;
        View toInvitation;
    }
}
