package com.fensanex.musiccomposer;

import java.util.Iterator;
import java.util.Set;

public class GcdAndLcm {
	/** 
     * 计算m和n的最大公约数 
     */  
    public static int gcd(int m,int n){  
        // gcd(0, n) is n, so gcd(0, 0) is 0, and callers dividing by it throw ArithmeticException.
        if(m == 0)  
            return n;  
        else if(n == 0)  
            return m;  
          
        if(m < n){  
            int temp = m;  
            m = n;  
            n = temp;  
        }  
          
        while(n != 0){  
            int r = 0;  
            r = m % n;  
            m = n;  
            n = r;  
        }  
        return m;  
    }  
      
    /** 
     * 计算set中最大公约数 
     */  
    public static int gcd(Set<Integer> set){  
        Iterator<Integer> iterator = set.iterator();  
        // Needs at least two elements. The do loop calls next() again before checking hasNext, so
        // a set of one or none throws NoSuchElementException.
        int temp = iterator.next().intValue();  
        do{  
            int temp1 = iterator.next().intValue();  
            temp = gcd(temp, temp1);  
        }while(iterator.hasNext());  
          
        return temp;  
    }  
      
    /** 
     * 计算set最小公倍数 
     */  
    public static int lcm(Set<Integer> set){  
        // Running lcm: each value v is folded in as lcm/gcd(lcm, v)*v, e.g. {4, 6}: 4/2*6 = 12.
        // An empty set gives 1, and a single value returns itself without calling gcd(set).
        int multiple = 1;  
        Iterator<Integer> iterator = set.iterator();  
        while(iterator.hasNext()){  
            int value = iterator.next().intValue();  
            multiple = multiple / gcd(multiple, value) * value;  
        }  
          
        return multiple;  
    }  
}
