package r;

/** The item a chip of a ChipGroup stands for, kept as the chip's tag. */
public class ChipItem {
}
