/*
 * An immutable fraction whose add and multiplication return new reduced fractions, using
 * GcdAndLcm.gcd.
 */
package com.fensanex.musiccomposer;

public class Fraction {
	private int numerator;
	private int denominator;
	public int get_numerator()
	{return numerator;}
	public int get_denominator()
	{return denominator;}
	public Fraction(int numerator,int denominator)
	{
		this.numerator=numerator;
		this.denominator=denominator;
	}
	
	public Fraction add(Fraction b)
    { //两分数相加 异分母分数相加，先通分，后相加，最后约分
		// Example: 1/4 + 1/6 uses lcm 12 and numerators 3 + 2, giving 5/12. A zero sum reduces to
		// 0/1, because gcd(0, n) returns n.
		int temp_lcm=this.denominator*b.denominator/GcdAndLcm.gcd(this.denominator, b.denominator);
        int temp_num_this   = (temp_lcm/this.denominator)* this.numerator;
        int temp_num_b      = (temp_lcm/b.denominator)* b.numerator;
        int temp_num        = temp_num_this + temp_num_b;
        int temp_gcd = GcdAndLcm.gcd(temp_num, temp_lcm);
        int new_deno=temp_lcm/temp_gcd;
        int new_num=temp_num/temp_gcd;
        return new Fraction(new_num, new_deno);
    }
	
	public Fraction multiplication(Fraction b)
    { 
		//两分数乘法   先乘分子和分母，最后约分
        int temp_deno = this.denominator*b.denominator;
        int temp_num  = this.numerator*b.numerator;
        // Example: 2/3 * 3/4 = 6/12, and gcd 6 reduces it to 1/2.
        int temp_gcd = GcdAndLcm.gcd(temp_num, temp_deno);
        int new_deno=temp_deno/temp_gcd;
        int new_num=temp_num/temp_gcd;
        return new Fraction(new_num, new_deno);
    }

	/**
     * 以分式形式展现结果
     */
    public void show(){
        System.out.print(numerator + "/" + denominator);
    }

}
