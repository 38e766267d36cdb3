/*
 * Has only a private constructor, so no other class can instantiate it.
 */
package com.example.examplemod;

final class ExampleMod
{
    private ExampleMod() {}
}
