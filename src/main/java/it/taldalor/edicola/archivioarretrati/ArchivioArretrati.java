/*
 * Builds the archive screen around one two-page ArchivioArretratiAdapter. The adapter receives the
 * last menu selection from the fragment's arguments and reports every new selection back into
 * them, so a recreated fragment restores it. Listeners wired before setAdapter send cover taps to
 * the activity's reader and hand the calendar button to the back-issue page when that page is
 * instantiated. A page-change listener keeps the calendar and the two tab labels in step with the
 * visible page.
 */
package it.taldalor.edicola.archivioarretrati;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.valvatec.rest.model.edicola.Issue;

/**
 * The archive screen: the back issues (page 0) and the downloaded issues (page 1) of
 * ArchivioArretratiAdapter in a ViewPager. The calendar button opens the back-issue page's period
 * picker; a cover opens its issue through EdicolaContainer.apriIssue. The chosen menu entry is kept
 * in the arguments, so a rebuilt screen opens on it.
 */
public class ArchivioArretrati extends Fragment {

    private static final String SELECTED_GROUP = "selected_group";
    private static final String SELECTED_CHILD = "selected_child";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archivioarretrati, container, false);
        // Guarantees a bundle to store the selection in; getInt on a fresh bundle returns 0, so a
        // first opening starts at group 0, child 0.
        if (getArguments() == null)
            setArguments(new Bundle());
        final Bundle args = getArguments();
        final ViewPager pager = view.findViewById(R.id.archivio_pager);
        final ImageView calendar = view.findViewById(R.id.archivio_calendar_btn);
        final TextView online = view.findViewById(R.id.archivio_tab_online);
        final TextView offline = view.findViewById(R.id.archivio_tab_offline);

        ArchivioArretratiAdapter adapter = new ArchivioArretratiAdapter(args.getInt(SELECTED_GROUP),
                args.getInt(SELECTED_CHILD), getContext(), ArchivioArretratiAdapter.Type.BOTH);
        // Writing into the arguments bundle itself is what lets the selection outlive the view,
        // since the fragment framework keeps a fragment's arguments across recreation.
        adapter.setOnSelectedEdition((group, child) -> {
            args.putInt(SELECTED_GROUP, group);
            args.putInt(SELECTED_CHILD, child);
        });
        adapter.setOnIssueClickListener(new IssueAdapter.IssueClick() {
            @Override
            public void apriIssue(Issue issue) {
                ((EdicolaContainer) requireActivity()).apriIssue(issue.getNewspaper(), issue.getEdition(), issue.getIssue(),
                        issue.getReferenceDttm(), issue.getIssueDescription(), issue.getPosition());
            }

            @Override
            public void delete(Issue issue) {
                // ViewArchivioArretrati deletes the downloaded issue itself.
            }
        });
        adapter.setOnInstantiateItemListener(new ArchivioArretratiAdapter.OnInstantiateItem() {
            @Override
            public void initArretrati(ViewArchivioArretrati arretrati, MenuAdapter menuAdapter) {
                // The back-issue page takes over the calendar button to open its edition and
                // period picker, using the activity's fragment manager.
                arretrati.initEditionSpinner(requireActivity().getSupportFragmentManager(), calendar);
            }

            @Override
            public void initArchivio(ViewArchivioArretrati archivio, MenuAdapter menuAdapter) {
            }
        });
        pager.setAdapter(adapter);

        // The calendar belongs to the back-issue page; the selected page's tab is coloured.
        ViewPager.SimpleOnPageChangeListener onPage = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                calendar.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                online.setTextColor(getResources().getColor(position == 0 ? R.color.colorTheme : R.color.text_secondary));
                offline.setTextColor(getResources().getColor(position == 1 ? R.color.colorTheme : R.color.text_secondary));
            }
        };
        pager.addOnPageChangeListener(onPage);
        // Page-change listeners fire only on later changes, so the current page is applied once by
        // hand to set the initial calendar visibility and tab colours.
        onPage.onPageSelected(pager.getCurrentItem());
        // Tapping a tab label moves the pager, which then runs onPageSelected just as a swipe
        // would.
        online.setOnClickListener(v -> pager.setCurrentItem(0));
        offline.setOnClickListener(v -> pager.setCurrentItem(1));
        return view;
    }
}
