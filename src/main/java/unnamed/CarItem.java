package unnamed;

/**
 * An item record of the parcel, the garage and the cupboard, saved in field order.
 */
public final class CarItem
{
	public int id;
	public String name;
	public int kind;
	public int category;
	// a new fish or flower stack is given no count, so it starts as one
	public int count = 1;
	public int price;
	public int bonus;
	public int status;
	// a tool bought in the shop is given no grade, so it starts at level 1
	public int grade = 1;
	public boolean equipped;

	public CarItem()
	{
	}
}
