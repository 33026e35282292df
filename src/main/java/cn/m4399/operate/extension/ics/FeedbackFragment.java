package cn.m4399.operate.extension.ics;

import ui.HtmlFragment;

/** The feedback page ("ask the developers"): the page of the {@code complaintAdd} entry, with its title. */
public class FeedbackFragment extends HtmlFragment {
}
